/*
 * Robolectric tests that rows on the main tab, the settings screen, the hidden options panel and
 * the registration screen each open WebViewActivity on the right page. They also test how the web
 * view's client handles links: tel, mailto, in-app https, the app's own scheme, and links tapped
 * while offline. Pages are checked through a chain of helpers. pageOf clicks a row and takes the
 * started WebViewActivity. loadedUrl reads the URL last loaded into its WebView from the
 * Robolectric shadow. fetch downloads that URL over HTTPS from the test server, and title pulls
 * out the page's title.
 */
package com.peltadex.android.horizoncalllibrary.settings;

import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.click;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.startAsUser;
import static com.peltadex.android.horizoncalllibrary.settings.AccountSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsMainActivity;
import com.peltadex.android.horizoncalllibrary.layout.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account and info pages in WebViewActivity, served by the stand-in's web pages, and its link rules. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    /**
     * The page the stand-in serves for the address. The static resource host of hosts.xml names no
     * port (443); the stand-in serves those pages on its HTTPS port.
     */
    static String fetch(String address) throws IOException {
        URI uri = URI.create(address);
        int port = uri.getPort() < 0 ? AppTestSupport.server().httpsPort() : uri.getPort();
        HttpsURLConnection c = (HttpsURLConnection) new URL("https", uri.getHost(), port, uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection();
        // The address is the assertion message, so a failing status names the page that failed.
        assertEquals(address, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String title(String page) {
        // A dot does not match a line break, so the title must sit on one line. With no title the
        // result is "", which makes the assertEquals calls fail and show an empty title.
        Matcher m = Pattern.compile("<title>(.*)</title>").matcher(page);
        return m.find() ? m.group(1) : "";
    }

    /** Clicks the row and returns the page the web view of the WebViewActivity it opens loads. */
    static String pageOf(Activity screen, int row) throws IOException {
        click(screen.getWindow().getDecorView(), row);
        return fetch(loadedUrl(AppTestSupport.startedActivity(screen, WebViewActivity.class)));
    }

    static String loadedUrl(WebViewActivity web) {
        // The URL passed to the most recent loadUrl on this WebView, and not any later navigation.
        return shadowOf((WebView) web.findViewById(ViewIds.webview)).getLastLoadedUrl();
    }

    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // earlier starts (the main tutorial) are not this test's
        }
    }

    @Test
    public void accountAndInfoPagesOpenInTheWebViewFromTheirRows() throws IOException {
        // A fresh user per test, with a distinct number that the account page is expected to show.
        MainActivity main = startAsUser(447700600021L, u -> {
            u.balance = 500;
            u.features = 1 << 17; // ShowBundles: the subscriptions row
        });
        // Tab 3 holds the account rows; idle() lets the tab switch finish before any rows are
        // clicked.
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        String me = pageOf(main, ViewIds.tableRowMe);
        assertEquals("My account", title(me));
        // A balance of 500 is expected on the page as "Balance 5.00", so the page shows
        // hundredths. The number appears with a leading plus.
        assertTrue(me, me.contains("+447700600021") && me.contains("Balance 5.00"));
        assertEquals("Rent a number", title(pageOf(main, ViewIds.tableRowRentNumber)));
        assertEquals("Rates", title(pageOf(main, ViewIds.tableRowRates)));
        assertEquals("Invite friends", title(pageOf(main, ViewIds.tableRowInvite)));
        assertEquals("Share", title(pageOf(main, ViewIds.tableRowShare)));
        assertEquals("Subscriptions", title(pageOf(main, ViewIds.tableRowSubscriptions)));

        click(main.getWindow().getDecorView(), ViewIds.tableRowSettings);
        SettingsMainActivity settings = AppTestSupport.startedActivity(main, SettingsMainActivity.class);
        // Settings rows open the same kind of WebViewActivity, started from the settings screen
        // instead of main.
        assertEquals("Usage history", title(pageOf(settings, ViewIds.tableRowHistory)));
        assertEquals("Feedback", title(pageOf(settings, ViewIds.tableRowFeedback)));
        String about = pageOf(settings, ViewIds.tableRowAbout);
        assertEquals("About", title(about));
        assertTrue(about, about.contains("<p>Version 1.0</p>")); // the manifest's versionName

        // The tracker option of the user options panel (the panel is laid out hidden).
        main.findViewById(ViewIds.linearLayoutOptionTracker).performClick();
        assertEquals("Tracker", title(fetch(loadedUrl(AppTestSupport.startedActivity(main, WebViewActivity.class)))));

        // This build leaves the post-call page off (Preference_Show_Post_Call_Screen).
        drain(main);
        MainActivity.openPostCallPage(main, "447700699021", "Completed", 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageLinksCallMailOrLoadInPlace() throws IOException {
        MainActivity main = startAsUser(447700600022L, u -> { });
        MainActivity.selectTab(3);
        AppTestSupport.idle();
        click(main.getWindow().getDecorView(), ViewIds.tableRowMe);
        WebViewActivity web = AppTestSupport.startedActivity(main, WebViewActivity.class);
        WebView view = web.findViewById(ViewIds.webview);
        // Calling shouldOverrideUrlLoading on this client directly acts like tapping a link in the
        // page.
        WebViewClient client = shadowOf(view).getWebViewClient();
        String page = fetch(loadedUrl(web));
        // The My account page must carry at least one tel and one mailto link; the first of each
        // is used.
        Matcher tel = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(page);
        Matcher mail = Pattern.compile("href=\"(mailto:[^\"]+)\"").matcher(page);
        assertTrue(tel.find() && mail.find());

        // True means the web view does not load the link; instead a call is placed through
        // CallActivity.
        assertTrue(client.shouldOverrideUrlLoading(view, tel.group(1)));
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+8000", call.getStringExtra("PhoneNumber"));

        // A mailto link is handed to any mail app as an ACTION_VIEW intent with the same URI.
        client.shouldOverrideUrlLoading(view, mail.group(1));
        Intent mailer = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mailer.getAction());
        assertEquals(Uri.parse(mail.group(1)), mailer.getData());

        drain(web);
        // A link into the server's own https pages loads in the same view: the last loaded URL
        // becomes this one and no activity starts.
        String rates = "https://localhost:" + AppTestSupport.server().httpsPort() + "/static/rates";
        client.shouldOverrideUrlLoading(view, rates);
        assertEquals(rates, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        // A link in the app's own scheme is sent on as an intent carrying the same URI.
        client.shouldOverrideUrlLoading(view, "horizoncall://provision?webtoken=1");
        assertEquals(Uri.parse("horizoncall://provision?webtoken=1"), shadowOf(web).getNextStartedActivity().getData());

        // Offline, a link loads nothing and the page gives way to the offline message.
        ConnectivityManager cm = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the device reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.shouldOverrideUrlLoading(view, rates + "?again");
        // The ?again URL differs from rates, so seeing rates still as the last load shows the link
        // was not loaded.
        assertEquals(rates, shadowOf(view).getLastLoadedUrl());
        assertEquals(web.getString(StringResourceIds.Text_No_Internet_Connection), text(web.getWindow().getDecorView(), ViewIds.textViewTitle));
        // The web view is hidden so the offline message takes its place.
        assertEquals(View.GONE, view.getVisibility());

        click(web.getWindow().getDecorView(), ViewIds.buttonBack);
        assertTrue(web.isFinishing());
    }

    @Test
    public void licenceAgreementOpensFromTheRegistrationScreen() throws IOException {
        // With no account set up, the launch goes to the registration screen.
        MainActivity main = AppTestSupport.launchMain().get();
        NewRegisterActivity reg = AppTestSupport.startedActivity(main, NewRegisterActivity.class);
        // The licence row is clicked only after Register has been pressed on the registration
        // screen.
        click(reg.getWindow().getDecorView(), ViewIds.buttonRegister);
        String eula = pageOf(reg, ViewIds.textViewViewEula);
        assertEquals("Licence agreement", title(eula));
    }
}
