/*
 * Stand-in for the app's servers (the node, the terminal and the REST host), which cannot be had.
 * This file: the account web site the app shows in its WebViewActivity (GET, HTML: the account
 * pages under /account/ with cli and pin, the public ones under /static/ (enable_static_resource),
 * the Global Phone Credit top-up page, subscriptions,
 * tracker and the post-call page; hosts.xml names them), the Google Play receipt check and the
 * mobile-money top-up.
 */
package stubs.server;

import stubs.server.ServerState.User;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class AccountPages {
    static final String ACCOUNT = "/account/", STATIC = "/static/", GPC = "/gpc", SUBSCRIPTIONS = "/subscriptions", TRACKER = "/tracker",
            POST_CALL = "/postCall", VALIDATE_RECEIPT = "/mvc/validateReceipt";
    /** On every page: a phone link (the echo number) and a mail link, which the app opens itself. */
    static final String SUPPORT_MAIL = "support@localhost";

    private AccountPages() {
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String html(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
                + "<p><a href=\"tel:+" + StubServer.ECHO_NUMBER + "\">Call support</a> <a href=\"mailto:" + SUPPORT_MAIL
                + "\">Mail support</a></p></body></html>";
    }

    private static String money(long cents) {
        return String.format("%.2f", cents / 100.0);
    }

    /** The page for a GET, or null (404) for a path that is none. */
    static String page(ServerState state, String path, Map<String, String> q) {
        long cli = parse(q.getOrDefault("cli", ""));
        User u = state.user(cli);
        if (path.equals(GPC)) {
            return u == null ? html("Top-up", "<p>Unknown number</p>")
                    : html("Top-up +" + u.ext, "<p>Balance " + money(u.balance) + "</p><p>Pay by card to top up +" + u.ext + "</p>");
        }
        if (path.equals(SUBSCRIPTIONS)) {
            boolean known = u != null && u.terminalId != null && u.terminalId.equals(q.get("terminalId"));
            return known ? html("Subscriptions", "<p>No bundles for +" + u.ext + "</p>") : html("Sign-in failed", "");
        }
        if (path.equals(POST_CALL)) {
            return html("Call ended", "<p>Call to " + q.getOrDefault("callee", "") + ": " + q.getOrDefault("status", "") + "</p>");
        }
        if (path.startsWith(STATIC)) {
            return staticPage(path.substring(STATIC.length()), q);
        }
        String name = path.startsWith(ACCOUNT) ? path.substring(ACCOUNT.length()) : path.equals(TRACKER) ? "tracker" : null;
        if (name == null) {
            return null;
        }
        if (name.equals("eula")) {
            return staticPage(name, q);
        }
        if (!state.pinMatches(u, q.get("pin"))) {
            return html("Sign-in failed", "<p>Wrong number or PIN</p>");
        }
        switch (name) {
            case "me":
                return html("My account", "<p>+" + u.ext + " " + u.friendlyName + "</p><p>Balance " + money(u.balance) + "</p>");
            case "history": {
                StringBuilder sb = new StringBuilder();
                for (ServerState.Sms sms : state.smsOutbox()) {
                    if (sms.from == u.ext) {
                        sb.append("<p>SMS to +").append(sms.to).append("</p>");
                    }
                }
                return html("Usage history", sb.length() == 0 ? "<p>No usage</p>" : sb.toString());
            }
            case "rates":
                return html("Rates", "<p>Calls and messages to app users: free</p><p>SMS: " + money(NodeService.SMS_PRICE) + "</p>");
            case "invite":
                return html("Invite friends", "<p>Your member number is " + u.ext + "</p>");
            case "feedback":
                return html("Feedback", "<p><a href=\"mailto:" + SUPPORT_MAIL + "?subject=Feedback%20" + u.ext + "\">Send feedback</a></p>");
            case "share":
                return html("Share", "<p>Tell your friends about the app</p>");
            case "about":
                return html("About", "<p>Version " + q.getOrDefault("ver", "") + "</p>");
            case "purchaseNumber":
                return html("Rent a number", "<p>Numbers for +" + u.ext + ": none free</p>");
            case "tracker":
                return html("Tracker", "<p>+" + u.ext + "</p>");
            default:
                return null;
        }
    }

    /** The public pages of the static resource host (enable_static_resource): no account needed. */
    private static String staticPage(String name, Map<String, String> q) {
        String language = q.getOrDefault("language", q.getOrDefault("lang", ""));
        switch (name) {
            case "eula":
                return html("Licence agreement", "<p>Language " + language + "</p>");
            case "about":
                return html("About", "<p>Version " + q.getOrDefault("version", "") + "</p>");
            case "rates":
                return html("Rates", "<p>Calls and messages to app users: free</p><p>SMS: " + money(NodeService.SMS_PRICE) + "</p>");
            case "history":
                return html("Usage history", "<p>Times at UTC offset " + q.getOrDefault("utcOffset", "0") + " ms</p>");
            case "feedback":
                return html("Feedback", "<p><a href=\"mailto:" + SUPPORT_MAIL + "?subject=Feedback%20" + q.getOrDefault("terminalId", "")
                        + "\">Send feedback</a></p>");
            default:
                return null;
        }
    }

    private static long parse(String digits) {
        try {
            return Long.parseLong(digits.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A Play purchase receipt (call.PurchaseVerifyTask): credited once, only when the Play store
     * holds the purchase as paid. The store is asked through the Play stand-in of this JVM
     * (com.android.billingclient.api.StandInPlayStore.isPaid); with none, nothing is paid.
     */
    static Map<String, Object> validateReceipt(ServerState state, Map<String, Object> in) {
        User u = state.user(parse(String.valueOf(in.getOrDefault("Cli", ""))));
        String token = String.valueOf(in.getOrDefault("PurchaseToken", ""));
        String product = String.valueOf(in.getOrDefault("ProductId", ""));
        long cents = state.productCents(product);
        String refusal = !state.pinMatches(u, String.valueOf(in.getOrDefault("Pin", ""))) ? "Unknown account"
                : cents < 0 ? "Unknown product " + product
                : !paid(token, product) ? "The purchase was not paid"
                : !state.creditPurchase(u, token, cents) ? "The purchase was credited before" : null;
        if (refusal != null) {
            return map("Result", "Failed", "Message", refusal, "Value", 0.0);
        }
        return map("Result", "Success", "Message", money(cents) + " added, balance " + money(u.balance), "Value", cents / 100.0);
    }

    /**
     * A mobile-money top-up (call.TopUpTask, "?type=ECOCASH&amount=N" after the top-up endpoint):
     * the operator asks the payer to approve on the phone, so the reply is "Pending"; the credit
     * follows the approval (ServerState.approveMobileMoney).
     */
    static Map<String, Object> mobileMoney(ServerState state, User u, Map<String, String> q) {
        long cents;
        try {
            cents = Math.round(Double.parseDouble(q.getOrDefault("amount", "")) * 100);
        } catch (NumberFormatException e) {
            cents = 0;
        }
        if (cents <= 0) {
            return map("Result", "Failed", "Message", "The amount is not valid");
        }
        state.requestMobileMoney(u, cents);
        return map("Result", "Pending", "Message", "Approve the payment of " + money(cents) + " on your phone");
    }

    private static boolean paid(String token, String product) {
        try {
            return (Boolean) Class.forName("com.android.billingclient.api.StandInPlayStore")
                    .getMethod("isPaid", String.class, String.class).invoke(null, token, product);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
