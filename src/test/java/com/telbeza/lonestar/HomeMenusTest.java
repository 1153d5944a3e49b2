/*
 * Exercises Home's screen and drawer actions other than backup and download: it clicks through
 * real activities under Robolectric and inspects the intents they start, the dialogs they show and
 * the URLs their web views load. Small helpers open the drawer, draw frames so animated views
 * settle, build browsable VIEW links, find a showing dialog by its type, and capture the
 * activities started during an action through an instrumentation monitor. Store links are checked
 * as STORE followed by a package name. The analytics and messaging checks read the events
 * FirebaseAnalytics reports as logged and the lines Robolectric's log captured.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.facebook.FacebookSdk;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.AboutActivity;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.ContactSupportActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.NotificationActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.analytics.LonestarFirebaseMessagingService;
import com.telbeza.lonestar.dialog.AlreadyRatedDialog;
import com.telbeza.lonestar.dialog.RateAppDialog;
import com.telbeza.lonestar.helpers.AppLauncher;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.DateUtils;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.service.security.StoragePaths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** The rest of the drawer and the Home screen: about, support, FAQ and articles, share, rate, companion apps, update prompt, deep links, analytics. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {

    /**
     * The store web link prefix. Tests append a package name, for example STORE +
     * "com.telbeza.flashdrive".
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Opens the settings drawer from Home's bottom bar and picks one of its items. */
    private static void drawerItem(HomeActivity home, int item) {
        // The bottom bar's forward button opens the drawer; the idles give the opening and the
        // item's click time to finish.
        home.findViewById(R.id.navigation_forward).performClick();
        AppDriver.idle(200);
        AppDriver.tapDrawerItem(home, item);
        AppDriver.idle(200);
    }

    /** Draws frames, as the display would, so that the drawer slides open and tells its listeners. */
    private static void drawFrames(Activity activity) {
        // Forty passes each draw the whole view tree into a 1080x1920 bitmap and then idle 20 ms,
        // about 800 ms in all, so work that advances as frames are drawn reaches its end.
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            activity.getWindow().getDecorView().draw(new Canvas(frame));
            AppDriver.idle(20);
        }
    }

    private static Intent view(String uri) {
        // Adds CATEGORY_BROWSABLE so resolveActivity only matches activities whose filters accept
        // links opened from a browser.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void aboutShowsTheTitleAndTheLicenceAcceptedAtTheStart() throws Exception {
        // The splash is launched with no licence accepted yet, so it shows the licence first.
        Activity splash = AppDriver.launch();
        AppDriver.idle(1500);
        // The licence page is ready once the splash's screen text contains <web.
        AppDriver.waitFor("the licence page", () -> AppDriver.screen(splash).contains("<web"), 20000);
        // Accepting the licence brings a second dialog, and its positive button lets the start go
        // on to Home.
        AppDriver.shownDialog().findViewById(R.id.btn_accept).performClick();
        AppDriver.idle(200);
        ((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        // downloadTitle finishes the title download on the Home the splash started, so About has a
        // poster to show.
        HomeActivity home = AppDriver.downloadTitle((HomeActivity) AppDriver.follow(splash));

        drawerItem(home, R.id.action_about);
        AboutActivity about = (AboutActivity) AppDriver.follow(home);
        String shown = AppDriver.screen(about);
        assertTrue(shown, shown.contains("Health Assessment Reference\n  Version 1.0\n  Publisher: Telbeza\nEditor\n  Copyright"));
        Bitmap logo = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.img_title_logo)).getDrawable()).getBitmap();
        // sameAs compares pixels with the decoded home_logo resource, so any difference shows the
        // title's poster was used.
        assertFalse("the title's poster, not the default logo",
                logo.sameAs(android.graphics.BitmapFactory.decodeResource(about.getResources(), R.drawable.home_logo)));
        // Tapping the licence link puts the licence text on About's screen.
        about.findViewById(R.id.txt_view_license).performClick();
        assertTrue(AppDriver.screen(about).contains("This software and its content are licensed, not sold"));
        about.findViewById(R.id.btn_close).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void reportAnIssueMailsTheMessageWithTheScreenshotsPicked() throws Exception {
        HomeActivity home = AppDriver.openHome();
        drawerItem(home, R.id.action_report_issue);
        Activity support = AppDriver.follow(home);
        assertEquals("Report an Issue", ((Toolbar) support.findViewById(R.id.toolbar)).getTitle().toString());
        ((EditText) support.findViewById(R.id.email_body_text)).setText("The index is empty");

        support.findViewById(R.id.upload_screenshots).performClick();
        // The screenshot button starts a pick for a result; the intent taken here is answered
        // below with the chosen uri.
        Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri shot = Uri.parse("content://media/external/images/media/7"); // the gallery's answer
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registers a 320x480 PNG as the content of the picked uri, so the screen can open it as a
        // real image.
        shadowOf(support.getContentResolver()).registerInputStreamSupplier(shot, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shot));
        AppDriver.idle(200);
        GridView screenshots = support.findViewById(R.id.screenshots_grid);
        assertEquals(1, screenshots.getChildCount());

        // Clicking the menu item with id Menu.FIRST starts a chooser, and EXTRA_INTENT inside it
        // holds the mail.
        shadowOf(support).clickMenuItem(Menu.FIRST);
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(ContactSupportActivity.SUPPORT_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("The index is empty", mail.getStringExtra(Intent.EXTRA_TEXT));
        // EXTRA_STREAM carries the picked uri exactly as the gallery returned it.
        assertEquals(Collections.singletonList(shot), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        screenshots.getChildAt(0).findViewById(R.id.screenshot_remove).performClick();
        AppDriver.idle(100);
        // After the remove button, the grid's adapter is empty and the whole screenshot area is
        // GONE.
        assertEquals(0, screenshots.getCount());
        assertEquals(View.GONE, support.findViewById(R.id.screenshot_layout).getVisibility());
        support.findViewById(R.id.faq_button).performClick();
        // The FAQ button passes its page to the web view in a web_view_url extra.
        assertEquals("https://articles.example/faq", shadowOf(support).getNextStartedActivity().getStringExtra("web_view_url"));
    }

    @Test
    public void aPickedScreenshotThatIsGoneLeavesTheOthersListed() throws Exception {
        HomeActivity home = AppDriver.openHome();
        drawerItem(home, R.id.action_report_issue);
        Activity support = AppDriver.follow(home);
        // This picked file uri no longer exists, while the second, content uri opens to an empty
        // stream. Both are picked in turn through the same button.
        Uri gone = Uri.fromFile(new File(support.getCacheDir(), "Screenshot_1.png")); // removed since it was picked
        Uri shot = Uri.parse("content://media/external/images/media/8");
        shadowOf(support.getContentResolver()).registerInputStreamSupplier(shot, () -> new ByteArrayInputStream(new byte[0]));
        for (Uri picked : new Uri[] {gone, shot}) {
            support.findViewById(R.id.upload_screenshots).performClick();
            Intent pick = shadowOf(support).getNextStartedActivityForResult().intent;
            shadowOf(support).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            AppDriver.idle(200);
        }
        // Both picks remain in the grid, the missing file included.
        assertEquals(2, ((GridView) support.findViewById(R.id.screenshots_grid)).getChildCount());
    }

    @Test
    public void contactSupportFromTheSignInScreenCarriesItsHeader() throws Exception {
        HomeActivity home = AppDriver.openHome();
        drawerItem(home, R.id.action_signinout);
        Activity login = AppDriver.follow(home);
        login.findViewById(R.id.btn_contact_support).performClick();
        // follow on the login screen returns the support screen it started.
        Activity support = AppDriver.follow(login);
        assertEquals("Contact Support", ((Toolbar) support.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void faqAndArticlesOpenInTheWebViewWithItsControls() throws Exception {
        HomeActivity home = AppDriver.openHome();
        drawerItem(home, R.id.action_faq);
        Activity faq = AppDriver.follow(home);
        assertTrue(AppDriver.screen(faq).contains("<web https://articles.example/faq>"));
        WebView faqPage = faq.findViewById(R.id.webView);
        // sslAnswer reports how the page's client answered an SSL error with the given codes. An
        // untrusted certificate alone gets proceed; adding a host mismatch gets cancel.
        assertEquals("proceed", AppDriver.sslAnswer(faqPage, SslError.SSL_UNTRUSTED));
        assertEquals("cancel", AppDriver.sslAnswer(faqPage, SslError.SSL_UNTRUSTED, SslError.SSL_IDMISMATCH));
        // The FAQ page keeps its footer INVISIBLE, which still takes up space, while the articles
        // page below hides its close button with GONE.
        assertEquals(View.INVISIBLE, faq.findViewById(R.id.webview_footer_toolbar).getVisibility());
        faq.findViewById(R.id.btn_close).performClick();
        assertTrue(faq.isFinishing());

        // This Home card opens the articles web view, whose URL carries the UTM parameters checked
        // below.
        home.findViewById(R.id.favourites_notes_card).performClick();
        Activity articles = AppDriver.follow(home);
        WebView page = articles.findViewById(R.id.webView);
        assertEquals("https://articles.example/?utm_source=LSAND&utm_medium=App&utm_campaign=Content", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, articles.findViewById(R.id.btn_close).getVisibility());
        // the page's history, which Robolectric's WebView does not keep: the page, and a second one the reader went on to
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("https://articles.example/heart-sounds");
        articles.findViewById(R.id.navigation_back).performClick();
        articles.findViewById(R.id.navigation_forward).performClick();
        articles.findViewById(R.id.reload).performClick();
        // Each counter is 1: back, forward and reload each reached the WebView exactly once.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        articles.findViewById(R.id.toolbar_btn_close).performClick();
        assertTrue(articles.isFinishing());
    }

    @Test
    public void shareSendsTheStoreLinkAndRateOpensTheStore() throws Exception {
        HomeActivity home = AppDriver.openHome();
        drawerItem(home, R.id.action_share_app);
        // Sharing starts a chooser; the ACTION_SEND inside carries the store link for the app's
        // own package.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + "com.telbeza.Lonestar.hlthassm"));

        drawerItem(home, R.id.action_rate_app);
        // Rating opens the store's market: link, not the web link in STORE.
        assertEquals("market://details?id=com.telbeza.Lonestar.hlthassm", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /**
     * Returns the first dialog of the given type that is still showing, or null; Robolectric's
     * list of shown dialogs also keeps those already dismissed.
     */
    private static Dialog shown(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theRateDialogComesWhenDueAndOffersRatingAlreadyRatedAndFeedback() throws Exception {
        Date now = new Date();
        long day = 24 * 60 * 60 * 1000L;
        // isDue turns true at 30 days: 29 days before now is not due, while 30 days before and the
        // epoch (new Date(0)) both are.
        assertTrue(DateUtils.isDue(new Date(0), now));
        assertFalse(DateUtils.isDue(new Date(now.getTime() - 29 * day), now));
        assertTrue(DateUtils.isDue(new Date(now.getTime() - 30 * day), now));

        AppPreferences.setToShowRateTheApp(true); // as after the tenth topic read
        AppPreferences.setEulaShown(true);
        Activity splash = AppDriver.launch();
        AppDriver.idle(1500);
        // Home is built from the intent the splash started and set up to the resumed state, which
        // is when the due rate dialog appears.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        shown(RateAppDialog.class).findViewById(R.id.btnRateNow).performClick();
        AppDriver.idle(200);
        // Rate now opens the store's market: link from Home.
        assertEquals("market://details?id=com.telbeza.Lonestar.hlthassm", shadowOf(home.get()).getNextStartedActivity().getDataString());

        AppPreferences.setToShowRateTheApp(true);
        // The dialog shown moments ago counts as the last ask, so resuming shows nothing even with
        // the flag set.
        home.pause().resume();
        assertNull("asked less than 30 days ago", shown(RateAppDialog.class));

        // A last ask 31 days back is due again. Both the date and the flag are set before each
        // resume that expects the dialog.
        AppPreferences.setLastAskedRateAppDate(now.getTime() - 31 * day);
        AppPreferences.setToShowRateTheApp(true);
        home.pause().resume();
        shown(RateAppDialog.class).findViewById(R.id.btnShareFeeback).performClick();
        AppDriver.idle(200);
        // The feedback button starts an activity whose send_feedback extra is the text Send
        // Feedback.
        assertEquals("Send Feedback", shadowOf(home.get()).getNextStartedActivity().getStringExtra("send_feedback"));

        AppPreferences.setLastAskedRateAppDate(now.getTime() - 31 * day);
        AppPreferences.setToShowRateTheApp(true);
        home.pause().resume();
        shown(RateAppDialog.class).findViewById(R.id.btnAlreadyRated).performClick();
        AppDriver.idle(200);
        // Already rated leads to a second dialog, and Don't ask again there stops the rate dialog
        // on a later resume, even with the flag set.
        shown(AlreadyRatedDialog.class).findViewById(R.id.btnDontAskAgain).performClick();
        AppDriver.idle(200);
        AppPreferences.setToShowRateTheApp(true);
        home.pause().resume();
        assertNull("the user asked not to be asked again", shown(RateAppDialog.class));
    }

    @Test
    public void companionAppsOpenWhenInstalledElseTheirStorePageAndTheExamSitesOpenInTheWebView() throws Exception {
        HomeActivity home = AppDriver.openHome();
        home.findViewById(R.id.galaxy).performClick();
        // The companion menu opens with an animation, so frames are drawn before its layout is
        // checked for VISIBLE.
        drawFrames(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.galaxy_menu_layout).getVisibility());

        int[] buttons = {R.id.flash_drive, R.id.strack, R.id.buzz, R.id.sml_library};
        String[] apps = {"com.telbeza.flashdrive", "com.telbeza.strack", "com.telbeza.buzz", "com.telbeza.android.ui"};
        // None of these apps is installed, so each button first asks, and the positive answer
        // opens STORE plus the package at the same index.
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            AppDriver.idle(100);
            ((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle(200);
            assertEquals(STORE + apps[i], shadowOf(home).getNextStartedActivity().getDataString());
        }

        android.content.pm.PackageInfo flashDrive = new android.content.pm.PackageInfo();
        flashDrive.packageName = "com.telbeza.flashdrive";
        // Installs the package and gives it a MAIN/LAUNCHER activity, so a launcher intent for it
        // resolves to main.
        shadowOf(home.getPackageManager()).installPackage(flashDrive);
        android.content.ComponentName main = new android.content.ComponentName(flashDrive.packageName, "com.telbeza.flashdrive.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        home.findViewById(R.id.flash_drive).performClick();
        // Once installed, the button starts the app's own activity directly, with no dialog in
        // between.
        assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());

        home.findViewById(R.id.usmle).performClick();
        // Each exam button opens the web view on its vendor page, with the anchor kept in the URL.
        assertEquals("https://usmle.vendor.example/#androidapps", shadowOf((WebView) AppDriver.follow(home).findViewById(R.id.webView)).getLastLoadedUrl());
        home.findViewById(R.id.nclex).performClick();
        assertEquals("https://nclex.vendor.example/#iosAndAndroidApps", shadowOf((WebView) AppDriver.follow(home).findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aTitleThatNeedsANewerAppAsksOnceToUpdateFromTheStore() throws Exception {
        HomeActivity home = AppDriver.openHome();
        // Reads the server's title manifest from the test data on disk; the relative path requires
        // the module directory as the working directory.
        String manifest = new String(Files.readAllBytes(Paths.get(
                "stubs/server/data/ota/4f6b2c1e-8d3a-4e7b-9c2f-1a5d7e9b3c60/hlthassm.manifest")), StandardCharsets.UTF_8);
        // the title manifest as the download writes it, asking for version 2
        Files.write(new File(StoragePaths.getFilesRoot(home), "hlthassm.manifest").toPath(),
                manifest.replaceAll("\"MinimumVersion_Android\":\\s*\"1\"", "\"MinimumVersion_Android\": \"2\"").getBytes(StandardCharsets.UTF_8));
        // The written manifest asks for version 2, above the app's 1.0, so this broadcast makes
        // Home show the Update available dialog.
        home.downloadController.broadcastManifestStatus(true);
        AppDriver.idle(300);
        assertTrue(AppDriver.screen(home).contains("Update available"));
        ((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        assertEquals(STORE + "com.telbeza.Lonestar.hlthassm", shadowOf(home).getNextStartedActivity().getDataString());

        // The second report shows no dialog, because the optional update asks only once.
        home.downloadController.broadcastManifestStatus(true);
        AppDriver.idle(300);
        assertNull(AppDriver.shownDialog());
    }

    @Test
    public void theUpdateIsNeededOnlyForANewerMinimumAndAForcedOneKeepsAsking() throws Exception {
        // Setting the static currentTitle changes what AppLauncher reads for every screen, and it
        // is replaced here before the cases run.
        HomeActivity home = AppDriver.openHome(); // the app is version 1.0
        BaseActivity.currentTitle = new Title();
        // The cases compare the minimum with the app's 1.0 part by part: 1 and 1.0 count as equal,
        // so no update is needed. 1.0.1 is newer by its third part. 0.9.10 is older because its
        // first part is 0, against 1.
        String[][] cases = {{"0.9", "false"}, {"1", "false"}, {"1.0", "false"}, {"1.0.1", "true"}, {"2", "true"}, {"0.9.10", "false"}};
        for (String[] minimum : cases) {
            BaseActivity.currentTitle.setMinimumVersionAndroid(minimum[0]);
            assertEquals(minimum[0], Boolean.parseBoolean(minimum[1]), AppLauncher.isUpdateRequired(home));
        }

        // The dialogs already shown are counted first, so the asserts below count only the dialogs
        // from here on.
        int before = ShadowDialog.getShownDialogs().size();
        BaseActivity.currentTitle.setmForceUpdate(true);
        AppLauncher.showUpdateDialog(home);
        AlertDialog forced = (AlertDialog) AppDriver.shownDialog();
        // A forced update hides the negative button, so the user cannot put it off.
        assertEquals("no 'later' on a forced update", View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        AppLauncher.showUpdateDialog(home);
        // Two calls show two dialogs: the forced update shows its dialog each time it is called.
        assertEquals("a forced update keeps asking", before + 2, ShadowDialog.getShownDialogs().size());

        BaseActivity.currentTitle.setmForceUpdate(false);
        AppLauncher.showUpdateDialog(home);
        AppLauncher.showUpdateDialog(home);
        // Two more calls add only one dialog, because the optional update is shown once.
        assertEquals("an optional update asks once", before + 3, ShadowDialog.getShownDialogs().size());
    }

    /** Android's part of TaskStackBuilder.startActivities, which Robolectric leaves out: the activities started during the action. */
    private static List<Intent> startedTask(Runnable action) {
        List<Intent> started = new ArrayList<>();
        // Returning a result from onStartActivity makes the instrumentation hand back that result
        // instead of starting the activity, so every start during the action is caught here.
        Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                started.add(intent);
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
            }
        };
        ShadowInstrumentation.getInstrumentation().addMonitor(monitor);
        action.run();
        // The monitor is removed right after the action, so later starts are no longer caught.
        ShadowInstrumentation.getInstrumentation().removeMonitor(monitor);
        return started;
    }

    @Test
    public void aCatalogLinkOpensThePurchaseScreenAndAPushReachesTheMessagingService() throws Exception {
        AppDriver.openHome();
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent link = view("hlthassm://catalog");
        // The manifest routes the catalog link to NotificationActivity.
        assertEquals(NotificationActivity.class.getName(), packages.resolveActivity(link, 0).activityInfo.name);
        Activity[] notification = new Activity[1];
        // The one-element array lets the lambda hand the built activity out of startedTask.
        List<Intent> started = startedTask(() -> notification[0] = Robolectric.buildActivity(NotificationActivity.class, link).setup().get());
        // NotificationActivity finishes once it has passed the link on.
        assertTrue(notification[0].isFinishing());
        // The first started intent opens the purchase screen, and it carries show_carousel true
        // for a catalog link.
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, started.get(0)).setup().get();
        assertTrue(purchase.getIntent().getBooleanExtra("show_carousel", false));

        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // An intent with the messaging event action, limited to the app's package, must resolve to
        // the app's messaging service.
        assertEquals(LonestarFirebaseMessagingService.class.getName(), packages.resolveService(event, 0).serviceInfo.name);
        LonestarFirebaseMessagingService messaging = Robolectric.buildService(LonestarFirebaseMessagingService.class).create().get();
        // handleIntent passes the NEW_TOKEN intent to the service, and the test requires it to log
        // the token under the service's tag.
        messaging.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        assertTrue(ShadowLog.getLogsForTag("LonestarFirebaseMessagingService").stream().anyMatch(log -> log.msg.equals("Refreshed token: token-1")));
    }

    @Test
    public void anInAppLinkOpensThePurchaseScreenWithoutTheCatalogAndOtherLinksAreNotOurs() {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent link = view("hlthassm://inapp");
        assertEquals(NotificationActivity.class.getName(), packages.resolveActivity(link, 0).activityInfo.name);
        List<Intent> started = startedTask(() -> Robolectric.buildActivity(NotificationActivity.class, link).setup());
        Intent purchase = started.get(0);
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Defaulting to true means a missing extra also fails, so the in-app link must set
        // show_carousel to false explicitly.
        assertFalse(purchase.getBooleanExtra("show_carousel", true));

        // Any other path under the scheme resolves to no activity.
        assertNull(packages.resolveActivity(view("hlthassm://other"), 0));
    }

    @Test
    public void homeLogsItsEventsAndActivatesFacebookAppEvents() throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The events logged so far are counted first, so only events from this Home are checked.
        int before = analytics.getLoggedEvents().size();
        HomeActivity home = AppDriver.openHome();
        // Opening the drawer is the action expected to log Opened_Settings.
        home.findViewById(R.id.navigation_forward).performClick();
        List<FirebaseAnalytics.LoggedEvent> logged = analytics.getLoggedEvents();
        List<String> names = logged.subList(before, logged.size()).stream().map(event -> event.name).collect(Collectors.toList());
        assertTrue(names.toString(), names.contains("Launched_Application") && names.contains("Opened_Settings"));

        // The Facebook SDK must be initialised with the app id from the app's resources, and
        // tracking of activity lifecycles must be on.
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(home.getString(R.string.facebook_app_id), FacebookSdk.getApplicationId());
        assertTrue(ActivityLifecycleTracker.isTracking());
    }
}
