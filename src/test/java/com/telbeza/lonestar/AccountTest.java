/*
 * Robolectric tests that drive the account screens as a user would, through AppDriver against the
 * stub server that the test process starts. Most tests open Home, tap the drawer's account item,
 * follow the activity that starts, and act on its views. Each finished child's result is passed to
 * its parent by hand, so the parent's reaction can run. The asserts then read the link state,
 * customer id and user name from AppPreferences, and Home's drawer title and user label. The
 * detail tests read what Home reports to FirebaseAnalytics as user properties.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.activities.RegistrationVoucher;
import com.telbeza.lonestar.activities.SkyscapeAccountLinkActivity;
import com.telbeza.lonestar.analytics.LonestarFirebaseMessagingService;
import com.telbeza.lonestar.callback.CurrentUserHolder;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.util.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

/** The account: sign in, reset the password, create an account, sign out, the user's details. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs once, before any test of the class. startServer returns at once if a system property
     * shows that the server already runs in this process.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Home's drawer: the account item, as a user taps it. */
    private static Activity tapAccountItem(HomeActivity home) {
        // The same drawer item opens the sign-in screen when no account is linked, and a
        // confirmation dialog when one is.
        AppDriver.tapDrawerItem(home, R.id.action_signinout);
        // Lets the click's posted work run, so follow can find the activity that Home started.
        AppDriver.idle(200);
        // Returns Home so a caller can pass it straight to AppDriver.follow.
        return home;
    }

    private static LoginActivity typeIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txt_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
        // Returns the screen so a click can be chained after the typing.
        return login;
    }

    /** The message of the alert the screen shows once the reply is in (not the "please wait" one). */
    private static String shownMessage() {
        // Waits for an AlertDialog, not just any showing dialog, so the wait goes past the dialog
        // shown while the request runs. It fails after 20 seconds.
        AppDriver.waitFor("a message", () -> AppDriver.shownDialog() instanceof AlertDialog, 20000);
        return AppDriver.message(AppDriver.shownDialog());
    }

    /** The child hands its result back to the activity that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // The child's result code and intent are delivered to the parent's result handler, matched
        // by the intent that started the child.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppDriver.idle(300);
    }

    private static String drawerAccountItem(HomeActivity home) {
        // Menu item 0 is read as the account item; its title reads "Sign In" or "Sign Out".
        return ((NavigationView) home.findViewById(R.id.settings_drawer_layout)).getMenu().getItem(0).getTitle().toString();
    }

    @Test
    public void signInLinksTheServersCustomerIdForEveryReader() throws Exception {
        HomeActivity home = AppDriver.openHome();
        LoginActivity login = typeIn((LoginActivity) AppDriver.follow(tapAccountItem(home)), "ann.rivera@example.com", "heart123");
        login.findViewById(R.id.btn_login_loginpage).performClick();
        AppDriver.waitFor("the sign-in", login::isFinishing, 20000);
        // The sign-in screen is expected to finish with result code 7 after a successful sign-in.
        assertEquals(7, shadowOf(login).getResultCode());
        returnResult(home, login);

        assertTrue(AppPreferences.getSkyscapeAccountLink());
        assertEquals("1001", AppPreferences.getSkyscapeCustomerId());
        // The same customer id, "1001" as text, is expected as the number 1001 from AppUtils.
        assertEquals(1001, AppUtils.getInstance(home).getUserId());
        assertEquals("Sign Out", drawerAccountItem(home));
        assertEquals("ann.rivera@example.com", ((TextView) home.findViewById(R.id.txt_user)).getText().toString());
    }

    @Test
    public void aRefusedSignInShowsTheServersMessageAndLinksNothing() throws Exception {
        HomeActivity home = AppDriver.openHome();
        LoginActivity login = typeIn((LoginActivity) AppDriver.follow(tapAccountItem(home)), "ann.rivera@example.com", "wrong");
        login.findViewById(R.id.btn_login_loginpage).performClick();
        assertEquals("The email or password you entered is incorrect.", shownMessage());
        // The sign-in screen stays open after a refusal.
        assertFalse(login.isFinishing());
        assertFalse(AppPreferences.getSkyscapeAccountLink());
        // "anonymous" is the customer id expected while no account is linked.
        assertEquals("anonymous", AppPreferences.getSkyscapeCustomerId());
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndOfflineAsksToConnect() throws Exception {
        HomeActivity home = AppDriver.openHome();
        LoginActivity login = typeIn((LoginActivity) AppDriver.follow(tapAccountItem(home)), "", "");
        // Taken before the clicks, so the assertSame below shows that no dialog, and so no
        // request, followed them.
        Dialog before = ShadowDialog.getLatestDialog();
        // Reset needs only the email, so the empty password field gets no error here.
        login.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("Email is required", ((EditText) login.findViewById(R.id.txt_login_email)).getError().toString());
        assertNull(((EditText) login.findViewById(R.id.txt_login_password)).getError());
        login.findViewById(R.id.btn_login_loginpage).performClick();
        assertEquals("Password is required", ((EditText) login.findViewById(R.id.txt_login_password)).getError().toString());
        AppDriver.idle(1000);
        assertSame("nothing sent: no wait, no reply", before, ShadowDialog.getLatestDialog());

        // With no active network, the next sign-in with valid fields shows the connection message
        // instead of sending a request.
        shadowOf((android.net.ConnectivityManager) login.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        typeIn(login, "ann.rivera@example.com", "heart123").findViewById(R.id.btn_login_loginpage).performClick();
        assertEquals("Please check your internet connection.", shownMessage());
    }

    @Test
    public void forgotPasswordShowsTheServersMessage() throws Exception {
        HomeActivity home = AppDriver.openHome();
        // The password is left empty because the reset uses only the email.
        LoginActivity login = typeIn((LoginActivity) AppDriver.follow(tapAccountItem(home)), "sam.okafor@example.com", "");
        login.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("A link to reset your password has been sent to sam.okafor@example.com.", shownMessage());
    }

    private static RegistrationVoucher openRegistration(LoginActivity login) {
        login.findViewById(R.id.btn_register_loginpage).performClick();
        RegistrationVoucher page = (RegistrationVoucher) AppDriver.follow(login);
        WebView web = page.findViewById(R.id.registration_webview);
        // The registration WebView must first load the registration page with the app code query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://myaccount.portal.example/registration?appcode=LS"));
        return page;
    }

    /** What the page does when it navigates: the WebView asks its client first. */
    private static boolean navigate(RegistrationVoucher page, String url) {
        WebView web = page.findViewById(R.id.registration_webview);
        // The client is called directly, since the test WebView does not navigate by itself. A
        // true answer means the client handled the address, and false means the page loads it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void createAccountLinksTheAccountThePageReturns() throws Exception {
        HomeActivity home = AppDriver.openHome();
        LoginActivity login = (LoginActivity) AppDriver.follow(tapAccountItem(home));
        RegistrationVoucher page = openRegistration(login);
        // An ordinary page address is left for the WebView to load, so the page stays open.
        assertFalse(navigate(page, "https://myaccount.portal.example/registration/profession"));
        assertFalse("the page goes on past its links", page.isFinishing());

        // The fragment carries c=1002, the customer id, and u, the user name. The page takes both
        // and finishes.
        navigate(page, "https://callback.telbeza.example/registered#c=1002&u=sam.okafor@example.com");
        assertTrue(page.isFinishing());
        // The result passes up twice: page to sign-in screen, which then finishes with 7, then
        // sign-in screen to Home.
        returnResult(login, page);
        assertTrue(login.isFinishing());
        assertEquals(7, shadowOf(login).getResultCode());
        returnResult(home, login);

        assertEquals("1002", AppPreferences.getSkyscapeCustomerId());
        assertEquals("sam.okafor@example.com", AppPreferences.getSkyscapeUsername());
        assertEquals("Sign Out", drawerAccountItem(home));
    }

    @Test
    public void theRegistrationPageTakesThePinnedIssuerForNoOtherCertificateFault() throws Exception {
        RegistrationVoucher page = openRegistration((LoginActivity) AppDriver.follow(tapAccountItem(AppDriver.openHome())));
        WebView web = page.findViewById(R.id.registration_webview);
        // Only a lone "untrusted" fault on the pinned issuer's certificate is let through.
        assertEquals("proceed", AppDriver.sslAnswer(web, SslError.SSL_UNTRUSTED));
        // An untrusted fault together with a host mismatch or an expiry makes the client cancel.
        assertEquals("cancel", AppDriver.sslAnswer(web, SslError.SSL_UNTRUSTED, SslError.SSL_IDMISMATCH));
        assertEquals("cancel", AppDriver.sslAnswer(web, SslError.SSL_UNTRUSTED, SslError.SSL_EXPIRED));
    }

    @Test
    public void aCallbackWithoutTheUserNameLinksNothing() throws Exception {
        HomeActivity home = AppDriver.openHome();
        RegistrationVoucher page = openRegistration((LoginActivity) AppDriver.follow(tapAccountItem(home)));
        // Without the u part the page still finishes, but with RESULT_CANCELED, and nothing is
        // stored.
        navigate(page, "https://callback.telbeza.example/registered#c=1002");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertFalse(AppPreferences.getSkyscapeAccountLink());
        assertEquals("anonymous", AppPreferences.getSkyscapeCustomerId());
    }

    @Test
    public void signOutUnlinksAndHomeFallsBackToTheAnonymousUser() throws Exception {
        // The preferences are set before Home opens, so it starts in the linked state.
        AppPreferences.setSkyscapeAccountLink(true);
        AppPreferences.setSkyscapeCustomerId("1001");
        AppPreferences.setSkyscapeUsername("ann.rivera@example.com");
        HomeActivity home = AppDriver.openHome();
        assertEquals("Sign Out", drawerAccountItem(home));

        tapAccountItem(home);
        ((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        Activity unlink = AppDriver.follow(home);
        assertTrue(unlink instanceof SkyscapeAccountLinkActivity && unlink.isFinishing());
        // The link activity is expected to finish with result code 1 and the "unlink" action in
        // its result intent.
        assertEquals(1, shadowOf(unlink).getResultCode());
        assertEquals("unlink", shadowOf(unlink).getResultIntent().getStringExtra("account_link_action"));
        returnResult(home, unlink);

        assertFalse(AppPreferences.getSkyscapeAccountLink());
        assertEquals("anonymous", AppPreferences.getSkyscapeCustomerId());
        assertEquals("Sign In", drawerAccountItem(home));
        // The user label falls back to "Sign in" once the account is unlinked.
        assertEquals("Sign in", ((TextView) home.findViewById(R.id.txt_user)).getText().toString());
    }

    /** Opens Home with the given account linked and waits until Home has its details from the server. */
    private static FirebaseAnalytics homeFetchesDetailsOf(String customerId, String email) throws Exception {
        AppPreferences.setSkyscapeAccountLink(true);
        AppPreferences.setSkyscapeCustomerId(customerId);
        AppPreferences.setSkyscapeUsername(email);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the property lets the wait below pass only after this Home has reported its own
        // user.
        analytics.setUserProperty("specialty", null); // an earlier test's user
        AppDriver.openHome();
        // Home is expected to set the specialty property once the details arrive; the test fails
        // after 20 seconds.
        AppDriver.waitFor("the user's details", () -> analytics.getUserProperties().containsKey("specialty"), 20000);
        return analytics;
    }

    @Test
    public void homeFetchesTheLinkedUsersDetails() throws Exception {
        FirebaseAnalytics analytics = homeFetchesDetailsOf("1002", "sam.okafor@example.com");

        // Home is also expected to write modules.json into the app's files directory.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "modules.json").exists());
        Map<String, String> user = analytics.getUserProperties();
        assertEquals("Sam Okafor", user.get("name"));
        assertEquals("Nurse Practitioner", user.get("profession"));
        assertEquals("Family Practice", user.get("specialty"));
    }

    @Test
    public void aDetailTheServerSendsAsNullIsFetchedAsNoneWithTheOthers() throws Exception {
        // The server sends a null last name for customer 1003.
        FirebaseAnalytics analytics = homeFetchesDetailsOf("1003", "lee.chen@example.com");

        assertEquals("Orthopedics", analytics.getUserProperties().get("specialty"));
        assertEquals("Lee", CurrentUserHolder.getCurrentUser(RuntimeEnvironment.getApplication()).getFirstName());
        // The null arrives as null, not as text, while the first name and specialty still arrive.
        assertNull("no last name", CurrentUserHolder.getCurrentUser(RuntimeEnvironment.getApplication()).getLastName());
    }

    @Test
    public void theMessagingTokenIsKeptAsTheDeviceIdHomeReads() {
        // The service is built and sent a new token directly, as the messaging library would send
        // one.
        Robolectric.buildService(LonestarFirebaseMessagingService.class).create().get().onNewToken("token-42");
        assertEquals("token-42", AppPreferences.getDeviceId());
    }
}
