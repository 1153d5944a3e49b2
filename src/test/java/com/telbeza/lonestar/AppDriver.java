package com.telbeza.lonestar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Drives the app under Robolectric the way the device and a user would: starts the server stand-in,
 * lets time pass on the main looper while background work runs, does Android's DownloadManager's
 * part, and reads what the screen shows.
 */
public final class AppDriver {

    private AppDriver() {
    }

    private static Process server;
    private static java.nio.channels.FileLock serverLock;

    /**
     * Starts the server stand-in in a JVM of its own (Robolectric changes this JVM's security providers,
     * which the JDK's TLS server does not work with); it stops with this JVM. Test runs from other
     * checkouts on this machine wait for it: the ports are held under a lock file until this JVM ends.
     */
    public static synchronized void startServer() throws Exception {
        // Set once a server answers, so later test classes in this JVM skip the start.
        if (System.getProperty("lonestar.stub.server") != null) {
            return;
        }
        // lock() blocks while another JVM holds the file. The lock is never released here, so it
        // lasts as long as this JVM.
        serverLock = java.nio.channels.FileChannel.open(
                Paths.get(System.getProperty("java.io.tmpdir"), "lonestar-stub-server.lock"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
        // For 10 seconds, a server from a run that just ended may still be closing down. One that
        // still answers after that is taken as left running.
        long free = System.currentTimeMillis() + 10000;
        while (serverAnswers()) {
            if (System.currentTimeMillis() > free) {
                // one left behind by a run that was killed: it serves the same files
                System.setProperty("lonestar.stub.server", "reused");
                return;
            }
            sleep(100);
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), StubServer.class.getName())
                .inheritIO().start();
        // The hook only runs when this JVM exits normally. A killed run leaves its server behind,
        // which is the case handled above.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 20000;
        while (!serverAnswers()) {
            // Stops waiting early if the child process has already died.
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new AssertionError("the server stand-in did not start");
            }
            sleep(100);
        }
        System.setProperty("lonestar.stub.server", "started");
    }

    private static boolean serverAnswers() {
        try (java.net.Socket socket = new java.net.Socket()) {
            // Probes port 443 on loopback with a half-second connect timeout. Any I/O failure
            // counts as not answering.
            socket.connect(new java.net.InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Starts the app from its launcher activity. Android creates the content providers of the
     * manifest before the first activity; Robolectric does not, so this does that part first.
     */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        // providers is null when the manifest declares none.
        if (info.providers != null) {
            for (android.content.pm.ProviderInfo provider : info.providers) {
                org.robolectric.Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
            }
        }
        // Every launch starts online, on Wi-Fi.
        onWifi(true);
        // the device's media player reads any recording as two seconds of sound
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, as a real launch would.
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Puts the device on Wi-Fi, or on a metered mobile network. */
    public static void onWifi(boolean wifi) {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED,
                wifi ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE,
                0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    /** The user allows the permissions that the activity asked for last, in the system's dialog. */
    public static void allowRequestedPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission asked
        // for.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Opens the Home screen and lets the title download as a user would: allows storage access,
     * lets the download manager fetch the title, and waits until the Home screen lists its indexes.
     */
    public static com.telbeza.lonestar.activities.HomeActivity homeWithTitle() throws Exception {
        return downloadTitle(openHome());
    }

    /** On the Home screen of a fresh install: allows storage access and lets the title download and unpack. */
    public static com.telbeza.lonestar.activities.HomeActivity downloadTitle(
            com.telbeza.lonestar.activities.HomeActivity home) throws Exception {
        startTitleDownload(home);
        // the download manager goes on serving what the app enqueues while the title unpacks
        waitFor("the index lists", () -> {
            try {
                completeDownloads();
            } catch (Exception e) {
                // A BooleanSupplier cannot throw checked exceptions, so a failure is rethrown as
                // an error.
                throw new AssertionError(e);
            }
            return com.telbeza.lonestar.helpers.AppPreferences.getIndicesAvailable();
        }, 60000);
        idle(300);
        return home;
    }

    /** On the Home screen of a fresh install: allows storage access and waits until the title download is enqueued. */
    public static void startTitleDownload(com.telbeza.lonestar.activities.HomeActivity home) {
        idle(500);
        ((androidx.appcompat.app.AlertDialog) shownDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        allowRequestedPermissions(home);
        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor("the title download to start", () -> downloads.getRequestCount() > 0, 20000);
    }

    /** With the licence accepted on an earlier run, starts the app and returns the Home screen. */
    public static com.telbeza.lonestar.activities.HomeActivity openHome() throws Exception {
        // Skips the licence screen, so the launch goes from the splash screen straight to Home.
        com.telbeza.lonestar.helpers.AppPreferences.setEulaShown(true);
        Activity splash = launch();
        // Gives the splash screen time to start Home.
        idle(1500);
        return (com.telbeza.lonestar.activities.HomeActivity) follow(splash);
    }

    /**
     * Lets the main looper run for the given time, in small steps, so background threads can post to it
     * (at least that long on the looper's clock too, however slowly a loaded machine runs the steps);
     * services that the app started run as Android would run them.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        long looperTime = 0;
        // Both clocks must reach the target. Wall time lets background threads run, and looper
        // time lets delayed posts fall due. For example, idle(200) runs at least 4 steps of 50 ms,
        // however fast each step is.
        do {
            step();
            looperTime += 50;
        } while (System.currentTimeMillis() < end || looperTime < millis);
    }

    private static void step() {
        // Advances the paused looper's clock by 50 ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        android.content.Intent started;
        // Robolectric only records startService calls, so each recorded service is created and
        // started here, in order.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends android.app.Service> type =
                        Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class);
                org.robolectric.Robolectric.buildService(type, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Real time for background threads to make progress before the next step.
        sleep(10);
    }

    /** Idles until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Checked before every step, so a condition that already holds costs no time.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
    }

    /** Does the download manager's part: fetches each pending request's URL to its destination and reports it done. */
    public static int completeDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        int done = 0;
        // Request ids are counted from 0 up to the request count. Ids with no request are skipped.
        for (long id = 0; id < manager.getRequestCount(); id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            // Finished requests are skipped, so a repeat call only fetches new ones.
            if (shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
                // Replaces any file already at the destination.
                Files.copy(in, Paths.get(shadow.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
            }
            long size = Files.size(Paths.get(shadow.getDestination().getPath()));
            // Total size and bytes so far both equal the file size, so readers see the download as
            // complete.
            shadow.setTotalSize(size);
            shadow.setBytesSoFar(size);
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            done++;
        }
        return done;
    }

    /** Starts the activity that the given one asked for last, as Android would, and returns it. */
    public static Activity follow(Activity from) {
        // Checks the activity first, then the application, where starts from a non-activity
        // context are recorded.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What a page's client tells its WebView to do, "proceed" or "cancel", when the server's certificate
     * is the app's pinned issuer's own and the connection found the given faults in it.
     */
    public static String sslAnswer(WebView web, int... faults) {
        // Needs at least one fault. The first one builds the error, then all of them are added,
        // including the first again.
        android.net.http.SslError error = new android.net.http.SslError(faults[0], new android.net.http.SslCertificate(
                (java.security.cert.X509Certificate) com.telbeza.lonestar.service.security.SslCertificateHolder
                        .getInstance(web.getContext()).getCertificate()), shadowOf(web).getLastLoadedUrl());
        for (int fault : faults) {
            error.addError(fault);
        }
        // An array, so the anonymous handler can set it. It stays null if the client neither
        // proceeds nor cancels.
        String[] answer = {null};
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, error);
        return answer[0];
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of an alert's message. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Picks an item of Home's settings drawer, as a user taps it. */
    public static void tapDrawerItem(com.telbeza.lonestar.activities.HomeActivity home, int item) {
        ((com.google.android.material.navigation.NavigationView) home.findViewById(com.telbeza.Lonestar.hlthassm.R.id.settings_drawer_layout))
                .getMenu().performIdentifierAction(item, 0);
    }

    /** What a user sees: the activity, the texts of its visible views, and of the dialog on top. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are left out, and the rest are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(text.toString().trim()).append('\n');
            }
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null) {
                out.append("  <web ").append(url).append(">\n");
                if (url.startsWith("file://")) {
                    // Local pages show their text, while remote ones only show their URL.
                    out.append("  ").append(pageText(url.substring("file://".length()))).append('\n');
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** The text of an HTML file, as a reader would see it. */
    public static String pageText(String path) {
        try {
            // Drops any #fragment before reading. Scripts and styles go with their content, other
            // tags become spaces, and runs of whitespace collapse, so "<p>a</p><p>b</p>" gives "a
            // b".
            String html = new String(Files.readAllBytes(Paths.get(path.replaceAll("#.*", ""))), StandardCharsets.UTF_8);
            return html.replaceAll("(?s)<(script|style).*?</\\1>", "").replaceAll("<[^>]+>", " ")
                    .replaceAll("\\s+", " ").trim();
        } catch (Exception e) {
            // A read failure appears in the output instead of failing the test.
            return "(unreadable: " + path + ")";
        }
    }

    /** The visible texts, one list entry each. */
    public static List<String> visibleTexts(View root) {
        StringBuilder out = new StringBuilder();
        texts(root, out);
        List<String> lines = new ArrayList<>();
        // Blank lines are dropped. A "<web …>" line stays as an entry of its own.
        for (String line : out.toString().split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
