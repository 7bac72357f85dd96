package com.peltadex.android.horizoncalllibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.call.ActivateTask;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.server.ServerState;
import stubs.server.StubServer;

/**
 * Shared test harness: one stand-in server per JVM on its default ports (hosts.xml points the app at
 * them), a registered user made by the app's own provisioning code on the server's reply, the app's
 * start (MainActivity) with the real classes, waiting for background work, and screenshots.
 *
 * Call {@link #reset()} in @Before (and {@link #finish()} in @After); any helper also resets by itself
 * when it sees a new test's Application. Use the phone numbers of your block only.
 */
public final class AppTestSupport {
    /** Default time to wait for background work and network replies. */
    public static final long TIMEOUT_MS = 10000;
    private static final String SERVER_KEY = "horizon.test.stubServer";

    private static StubServer server;
    private static Application lastApp;
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private AppTestSupport() {
    }

    // ---- the stand-in server ---------------------------------------------------------------------

    /**
     * The stand-in server, started once and trusted for HTTPS. Robolectric gives test classes with
     * other modes (e.g. @GraphicsMode) their own class loader; the server of another loader is then
     * stopped and one started here (its users are lost, so provision in each test).
     */
    public static synchronized StubServer server() {
        ensureFresh();
        Object current = System.getProperties().get(SERVER_KEY);
        if (server == null || current != server) {
            if (current != null) {
                try {
                    Method stop = current.getClass().getMethod("stop");
                    stop.invoke(current);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot stop the server of another class loader", e);
                }
            }
            try {
                server = StubServer.start();
                server.setVerbose(Boolean.getBoolean("stubServer.verbose"));
                server.trustInThisJvm();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stand-in server", e);
            }
            System.getProperties().put(SERVER_KEY, server);
        }
        return server;
    }

    public static ServerState state() {
        return server().state();
    }

    // ---- per-test state --------------------------------------------------------------------------

    /** Stops the app's background work of an earlier test and points the app's statics at this test's Application. */
    public static synchronized void reset() {
        // a call screen closed by an earlier test ends its call ten seconds later, on its own thread
        // (CallActivity.onDestroy): that event and screen are not this test's
        long due = lastCallScreenClosed + 10300 - System.currentTimeMillis();
        if (due > 0) {
            try {
                Thread.sleep(due);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        stopBackground();
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof CallActivity) {
                    lastCallScreenClosed = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedMain = activity instanceof MainActivity ? activity : resumedMain;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedMain = activity == resumedMain ? null : resumedMain;
            }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        });
        lastApp = app;
        if (Boolean.getBoolean("app.log")) {
            long start = System.currentTimeMillis();
            ShadowLog.stream = new java.io.PrintStream(System.out, true) {
                @Override
                public void println(String line) {
                    super.println((System.currentTimeMillis() - start) + " " + line);
                }
            };
        }
        Session.setContext(app);
        try { // the app's database of an earlier test stays open in this static; each test starts with its own
            Field db = com.peltadex.android.horizoncalllibrary.database.DatabaseHelper.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
            // a charge in an earlier test would hold back every higher balance of this one (Session.canBill)
            Field billed = Session.class.getDeclaredField("lastBillableAction");
            billed.setAccessible(true);
            billed.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Session.appName = null;
        MainActivity.instance = null;
        // a country an earlier test picked on the registration screen would be shown in this one's
        com.peltadex.android.horizoncalllibrary.layout.RegisterFragment.setSelectedCountry(-1);
        activities.clear();
        resumedMain = null;
        licenceAside = false;
        // an earlier test's call screen may have been left in a call
        Session.setAdvertMode(false);
        Session.setNotificationsEnabled(true);
        CallManager.serviceRunning = false;
        CallManager.inBackground = false;
        CallManager.contactsSynced = false;
        CallManager.phoneContactCount = 0;
        // the registration loop's back-off and event of an earlier test would delay this one's logons
        PushRegistrationTask.backOffPause = 500;
        PushRegistrationTask.backOffMultiplier = 1;
        PushRegistrationTask.setRegistrationType(com.peltadex.android.horizoncalllibrary.messages.ClientEvent.None);
        // AlarmReceiver arms the polling alarm once per process.
        try {
            Field scheduled = AlarmReceiver.class.getDeclaredField("scheduled");
            scheduled.setAccessible(true);
            scheduled.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // AlertDialogOK and MenuDialog show one at a time through a static flag that only a dismissal
        // clears: a dialog or menu left open by an earlier test would silence every later one.
        try {
            Field shown = AlertDialogOK.class.getDeclaredField("dialogShown");
            shown.setAccessible(true);
            shown.setBoolean(null, false);
            Field menu = com.peltadex.android.horizoncalllibrary.dialog.MenuDialog.class.getDeclaredField("menuShowing");
            menu.setAccessible(true);
            menu.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For @After: stops the registration loop, its socket and the services the test ran. */
    public static synchronized void finish() {
        stopBackground();
        // a quick voicemail screen left open ends with its test, so that its timer does not tick into later ones
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() instanceof com.peltadex.android.horizoncalllibrary.layout.QuickVoicemailActivity && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private static void ensureFresh() {
        if (lastApp != RuntimeEnvironment.getApplication()) {
            reset();
        }
    }

    /** Stops the registration loop (CallManager.registrationThread) and closes its push socket. */
    public static synchronized void stopBackground() {
        for (ServiceController<? extends Service> c : services) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                // the service may already be gone with its test
            }
        }
        services.clear();
        PushRegistrationTask task = CallManager.registrationThread;
        if (task != null) {
            task.stop();
            CallManager.registrationThread = null;
        }
        try {
            Field f = PushRegistrationTask.class.getDeclaredField("connection");
            f.setAccessible(true);
            TcpConnection c = (TcpConnection) f.get(null);
            if (c != null) {
                c.close();
            }
            f.set(null, null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // nothing open
        }
        CallManager.serviceRunning = false;
        // the stopped loop may be asleep or mid-logon: it would hand its socket to the next test's loop
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && registrationLoops() > 0) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Threads still in a registration loop, each woken from its back-off sleep. */
    private static int registrationLoops() {
        int loops = 0;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getMethodName().equals("runRegistrationLoop")) {
                    if (t.getKey().getState() == Thread.State.TIMED_WAITING) {
                        t.getKey().interrupt();
                    }
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    // ---- provisioning ----------------------------------------------------------------------------

    /** Provisions with the country code taken from the number (44..., 1..., else the first two digits). */
    public static ServerState.User provision(long phone) {
        String digits = String.valueOf(phone);
        String cc = digits.startsWith("1") ? "1" : digits.substring(0, 2);
        return provision(cc, digits.substring(cc.length()));
    }

    /**
     * Leaves the app as a registered user of the stand-in server: the server issues the number an SMS
     * code, the app's own code-submitting task (ActivateTask, as SubmitCodeTask runs it) posts it
     * and stores the server's reply, then the country code and profile are stored as the register
     * screens do. Returns the server's user (ext, pin, ...).
     */
    public static ServerState.User provision(String countryCode, String nationalNumber) {
        long phone = Long.parseLong(countryCode + nationalNumber);
        StubServer s = server();
        CallManager.initialize();
        String code = s.state().issueCode(phone);
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        Provisioner task = new Provisioner(host, code, countryCode, nationalNumber);
        int status = task.run();
        if (status != 200 || !SettingsStore.getBoolean(Setting.AlreadyConfigured)) {
            throw new IllegalStateException("provisioning " + phone + " failed: " + status);
        }
        SettingsStore.setInt(Setting.CountryCode, Integer.parseInt(countryCode));
        if (countryCode.equals("1")) {
            SettingsStore.setInt(Setting.AreaCode, Integer.parseInt(nationalNumber.substring(0, 3)));
        }
        SettingsStore.setString(Setting.FriendlyName, "User " + nationalNumber.substring(nationalNumber.length() - 3));
        SettingsStore.setBooleanByKey(Setting.HasEnteredDetails, true);
        return s.state().user(phone);
    }

    /** The app's code-submitting task, run on the calling thread. */
    private static final class Provisioner extends ActivateTask {
        Provisioner(Activity activity, String code, String countryCode, String phoneSuffix) {
            super(activity, code, countryCode, phoneSuffix);
        }

        int run() {
            return doRequest();
        }
    }

    // ---- launching -------------------------------------------------------------------------------

    /** Starts the app as the launcher does, to resumed, runs the services it started and idles. */
    public static ActivityController<MainActivity> launchMain() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return launchMain(intent);
    }

    public static ActivityController<MainActivity> launchMain(Intent intent) {
        server();
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> c = track(Robolectric.buildActivity(MainActivity.class, intent).setup());
        runStartedServices();
        idle();
        return c;
    }

    /** Launches the activity `from` (or anyone) started last, if it is of the given class; else fails. */
    public static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        cover();
        T activity = track(Robolectric.buildActivity(type, next).setup()).get();
        runStartedServices();
        idle();
        return activity;
    }

    /**
     * Waits until `from` or the application (e.g. a background task) starts an activity of the given
     * class, skipping other started activities, then launches it as startedActivity does.
     */
    public static <T extends Activity> T awaitActivity(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            for (Intent next : new Intent[] {shadowOf(from).getNextStartedActivity(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()}) {
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        cover();
        T activity = track(Robolectric.buildActivity(type, found[0]).setup()).get();
        runStartedServices();
        idle();
        return activity;
    }

    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        activities.add(c);
        return c;
    }

    /** The controller of an activity this class launched (to pause or resume it as Android would), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) {
                return (ActivityController<T>) c;
            }
        }
        return null;
    }

    /**
     * Takes the launched activities that called finish() through onPause, onStop and onDestroy, as Android does;
     * MainActivity resumes when no launched screen is left over it.
     */
    public static void closeFinishing() {
        for (java.util.Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext();) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                it.remove();
                c.pause();
                ActivityController<? extends Activity> main = mainInFront();
                if (main != null && main.get() != resumedMain) {
                    main.resume();
                }
                c.stop().destroy();
            }
        }
        idle();
    }

    /** A screen launched over MainActivity pauses it first, as Android does (closeFinishing resumes it). */
    private static void cover() {
        ActivityController<? extends Activity> main = mainInFront();
        if (main != null && main.get() == resumedMain) {
            main.pause();
        }
    }

    /** The launched MainActivity when no launched screen that is still open is over it, else null. */
    private static ActivityController<? extends Activity> mainInFront() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a instanceof MainActivity ? activities.get(i) : null;
            }
        }
        return null;
    }

    /**
     * Creates and starts, with the real classes, every service the app asked to start (CallManager,
     * RegistrationIntentService, AppService...). They are destroyed by reset()/finish().
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        int id = 1;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Service> type;
            try {
                type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            ServiceController<? extends Service> c = Robolectric.buildService(type, intent).create();
            services.add(c);
            c.startCommand(0, id++);
            // bindService (e.g. SettingsFragment's, to CallManager) connects to the running service.
            android.os.IBinder binder = c.get().onBind(intent);
            if (binder != null) {
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
            }
            idle();
        }
    }

    /**
     * Waits for the licence refusal the app shows at start (the licence check stays in force) and
     * puts it aside, so the app behind it can show its own dialogs (one AlertDialogOK at a time).
     */
    public static void dismissLicenceRefusal(Activity activity) {
        if (licenceAside) {
            return; // idle() sets later refusals aside
        }
        String refusal = activity.getString(StringResourceIds.Error_Invalid_Licence);
        waitFor("the licence refusal", () -> shownDialogWith(refusal) != null);
        shownDialogWith(refusal).dismiss();
        licenceAside = true;
        idle();
    }

    /** The dialog showing that holds the text (in any of its text views), or null. */
    public static Dialog shownDialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && hasText(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether runStartedServices has run a service of the type since the last reset. */
    public static boolean ranService(Class<? extends Service> type) {
        for (ServiceController<? extends Service> c : services) {
            if (type.isInstance(c.get())) {
                return true;
            }
        }
        return false;
    }

    // ---- waiting ---------------------------------------------------------------------------------

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // the app checks the licence again at each node logon: once set aside, later refusals are too
        String refusal = RuntimeEnvironment.getApplication().getString(StringResourceIds.Error_Invalid_Licence);
        Dialog again;
        while (licenceAside && (again = shownDialogWith(refusal)) != null) {
            again.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** When a call screen last closed. */
    private static volatile long lastCallScreenClosed;

    /** The MainActivity that is resumed, or null. */
    private static Activity resumedMain;

    /** The test has set the licence refusal aside (reset clears it). */
    private static boolean licenceAside;

    /** Lets the app's clock run on by the given time, running what falls due on the main looper. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, TIMEOUT_MS, condition);
    }

    /**
     * Idles the main looper (and moves its clock on with real time) while polling the condition, so
     * that background tasks, their onPostExecute and network replies come through; fails after the
     * timeout.
     */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted waiting for " + what);
            }
            idleFor(20);
        }
    }

    /** The texts of every dialog showing (Robolectric records all shown dialogs), one per line. */
    public static String shownDialogText() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                collectText(d.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    /** Waits until a showing dialog holds the text; returns all dialog text. */
    public static String waitForDialog(String text) {
        waitFor("a dialog saying \"" + text + "\"", () -> shownDialogText().contains(text));
        return shownDialogText();
    }

    /**
     * Waits for the licence refusal (the licensing stand-in always refuses; the check runs after the
     * first node logon while MainActivity is alive) and puts its dialog aside without pressing a
     * button (both leave the app), so the test goes on with the app behind it. Needed before the
     * app's own dialogs: AlertDialogOK shows only one dialog at a time.
     */
    public static void setLicenceRefusalAside() {
        if (licenceAside) {
            return;
        }
        String refusal = RuntimeEnvironment.getApplication().getString(StringResourceIds.Error_Invalid_Licence);
        waitForDialog(refusal);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            StringBuilder sb = new StringBuilder();
            if (d.isShowing() && d.getWindow() != null) {
                collectText(d.getWindow().getDecorView(), sb);
            }
            if (sb.toString().contains(refusal)) {
                d.dismiss();
            }
        }
        licenceAside = true;
        idle();
    }

    /** Appends the text of every TextView (buttons too) under the view, one per line. */
    public static void collectText(View v, StringBuilder sb) {
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), sb);
            }
        }
    }

    // ---- web pages -------------------------------------------------------------------------------

    /**
     * Plays the browser for a WebView the app loaded a page into (Robolectric's WebView loads
     * nothing): GETs its last URL, with the extra headers the app gave, from the stand-in server;
     * tells the app's WebViewClient the page finished; and if the app then asks for the page through
     * its "HTMLOUT" JavaScript interface (javascript:window.HTMLOUT.processHTML(...)), hands it the
     * page as a WebView renders plain text. Returns the page text.
     */
    public static String servePage(android.webkit.WebView view) {
        org.robolectric.shadows.ShadowWebView web = shadowOf(view);
        String url = web.getLastLoadedUrl();
        String body;
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            java.util.Map<String, String> headers = web.getLastAdditionalHttpHeaders();
            if (headers != null) {
                headers.forEach(c::setRequestProperty);
            }
            java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot load " + url, e);
        }
        if (web.getWebViewClient() != null) {
            web.getWebViewClient().onPageFinished(view, url);
        }
        Object out = web.getJavascriptInterface("HTMLOUT");
        String script = web.getLastLoadedUrl();
        if (out != null && script != null && script.startsWith("javascript:") && script.contains("HTMLOUT.processHTML")) {
            try {
                Method process = out.getClass().getMethod("processHTML", String.class);
                process.setAccessible(true);
                process.invoke(out, "<html><head></head><body><pre style=\"word-wrap: break-word; white-space: pre-wrap;\">"
                        + body + "</pre></body></html>");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
        return body;
    }

    // ---- screenshots -----------------------------------------------------------------------------

    /** The build directory (target/ or the one -DbuildDir names), found from the test classes. */
    public static File buildDir() {
        try {
            return new File(ClassLoader.getSystemResource("robolectric.properties").toURI()).getParentFile().getParentFile();
        } catch (Exception e) {
            return new File("target");
        }
    }

    /**
     * Draws the activity's window (and any dialog showing over it) at 480x800 into
     * buildDir()/screenshots/NAME.png. Needs @GraphicsMode(GraphicsMode.Mode.NATIVE) on the test class
     * to get real pixels.
     */
    public static File screenshot(Activity activity, String name) {
        int w = 480, h = 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        draw(activity.getWindow().getDecorView(), canvas, w, h, true);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                canvas.drawColor(0x66000000);
                draw(d.getWindow().getDecorView(), canvas, w - 40, h, false);
            }
        }
        File file = new File(buildDir(), "screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
        return file;
    }

    /** Measures and lays out the activity's window at 480x800, so lists make their rows as on screen. */
    public static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    private static void draw(View view, Canvas canvas, int w, int h, boolean fill) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int save = canvas.save();
        canvas.translate((canvas.getWidth() - view.getMeasuredWidth()) / 2f, (canvas.getHeight() - view.getMeasuredHeight()) / 2f);
        view.draw(canvas);
        canvas.restoreToCount(save);
    }
}
