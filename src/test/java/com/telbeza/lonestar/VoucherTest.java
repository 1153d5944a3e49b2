/*
 * Checks that every refusal by the licence service (group codes at login or after a registration,
 * the start-up serial-number check, trial days) leaves the app with no access. It also checks that
 * a saved voucher or serial-number reply is kept or cleared by its expiry and status when the user
 * returns to Home. Tests drive the activities through AppDriver against the server started once
 * for the class. Dialogs are read from ShadowDialog, and state is read from AppPreferences and the
 * saved reply file.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.activities.VoucherSplashActivity;
import com.telbeza.lonestar.fragments.BaseFragment;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.util.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/** Group codes, vouchers and serial numbers, which the licence service refuses; the expiry of a saved licence; the sponsor splash. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    /**
     * The server is started once for all tests in the class, before any of them launches the app.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /**
     * Saves the preferences the app reads as a linked account with customer id 1001, without the
     * login screen; tests call it before Home opens so the start-up checks see it.
     */
    private static void signedIn() {
        AppPreferences.setSkyscapeAccountLink(true);
        AppPreferences.setSkyscapeCustomerId("1001");
        AppPreferences.setSkyscapeUsername("ann.rivera@example.com");
    }

    /**
     * The app saves the licence service's reply here; tests wait for it to appear and also write
     * their own replies into it.
     */
    private static File savedReply() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "purchaseInformation.json");
    }

    /** The showing dialog that holds the given view (a backup offer for the account may show beside it), or null. */
    private static Dialog showing(int viewId, String text) {
        // Dismissed dialogs stay in ShadowDialog's list, so only one still showing is searched for
        // the view.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            android.view.View view = shown.isShowing() ? shown.findViewById(viewId) : null;
            // With text null, any dialog holding the view matches; otherwise the view is read as a
            // TextView and its text must match exactly.
            if (view != null && (text == null || text.equals(((TextView) view).getText().toString()))) return shown;
        }
        return null;
    }

    /**
     * Waits up to 20 s for a showing dialog whose standard message view holds exactly this text.
     */
    private static void waitForMessage(String message) {
        AppDriver.waitFor("the message " + message, () -> showing(android.R.id.message, message) != null, 20000);
    }

    /**
     * The two marks of a refusal: no access of any kind, and no purchased edition saved.
     */
    private static void assertNoAccess() {
        assertFalse(AppUtils.getInstance(RuntimeEnvironment.getApplication()).hasAnyAccess());
        assertNull("the title stays on the sample", AppPreferences.getPurchasedEdition());
    }

    /** Opens Home with the licence accepted; the controller lets the user leave and come back. */
    private static ActivityController<HomeActivity> home() throws Exception {
        // With the licence already accepted, the splash goes on to Home instead of the licence
        // page.
        AppPreferences.setEulaShown(true);
        android.app.Activity splash = AppDriver.launch();
        AppDriver.idle(1500);
        // Home is built from the splash's started intent, not followed, so the test keeps a
        // controller that can pause, stop, restart and resume it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        AppDriver.idle(1000);
        return home;
    }

    /** The redeem item's "sign in to redeem" prompt, continued: the login screen that takes a group code. */
    private static LoginActivity loginToRedeem(HomeActivity home) {
        FragmentManager fragments = home.getSupportFragmentManager();
        // The fragment on screen is the one tagged with the name of the top back-stack entry, so
        // Home must have at least one entry.
        BaseFragment shown = (BaseFragment) fragments.findFragmentByTag(
                fragments.getBackStackEntryAt(fragments.getBackStackEntryCount() - 1).getName());
        shown.handleAccountAction(true);
        return (LoginActivity) AppDriver.follow(home);
    }

    @Test
    public void aGroupCodeGivenAtLoginIsRefusedWithTheServicesMessage() throws Exception {
        HomeActivity home = AppDriver.openHome();
        LoginActivity login = loginToRedeem(home);
        ((EditText) login.findViewById(R.id.txt_login_email)).setText("ann.rivera@example.com");
        ((EditText) login.findViewById(R.id.txt_login_password)).setText("heart123");
        ((EditText) login.findViewById(R.id.txt_login_group_name)).setText("GRP-7");
        login.findViewById(R.id.btn_login_loginpage).performClick();
        // The login finishes only once the sign-in reply has come back.
        AppDriver.waitFor("the sign-in", login::isFinishing, 20000);
        // Robolectric does not pass an activity's result back, so the login's result code and
        // intent are delivered to Home here; Home then sends the group code.
        shadowOf(home).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        waitForMessage("The voucher code \"GRP-7\" is not valid.");
        assertNoAccess();
    }

    @Test
    public void theGroupNameDialogAfterARegistrationSendsTheNameAndShowsTheRefusal() throws Exception {
        HomeActivity home = AppDriver.openHome();
        LoginActivity login = loginToRedeem(home);
        signedIn(); // the registration page saves the new account, and the login screen hands on its result
        // Result code 7 with the link action and askForRedeemDialog set is what makes Home ask for
        // the group name.
        shadowOf(home).receiveResult(login.getIntent(), 7, new Intent()
                .putExtra("account_link_action", "link").putExtra("askForRedeemDialog", true));
        AppDriver.idle(300);
        // A backup offer may be the latest dialog, so the group-name dialog is found by its field.
        AlertDialog dialog = (AlertDialog) showing(R.id.group_name, null);
        ((EditText) dialog.findViewById(R.id.group_name)).setText("GRP-7");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForMessage("The voucher code \"GRP-7\" is not valid.");
        assertNoAccess();
    }

    @Test
    public void onStartTheSerialNumberCheckIsRefusedAndLeavesNoAccess() throws Exception {
        signedIn();
        HomeActivity home = AppDriver.openHome();
        // The reply file is written only when the start-up check ends, so its existence marks that
        // point.
        AppDriver.waitFor("the licence service's reply", () -> savedReply().exists(), 20000);
        AppDriver.idle(500);
        String reply = new String(Files.readAllBytes(savedReply().toPath()), StandardCharsets.UTF_8);
        // ErrorCode 4 with RequestType "1" is the refused serial-number check; the reply text is
        // the failure message.
        assertTrue(reply, reply.contains("\"ErrorCode\":4") && reply.contains("\"RequestType\":\"1\""));
        // The refusal must not surface on Home as a missing serial number.
        assertFalse(AppDriver.screen(home).contains("No serial number"));
        assertNoAccess();
    }

    @Test
    public void refusedTrialDaysLeaveTheLockedTopicOfferingPurchase() throws Exception {
        AppPreferences.setPurchaseContentTapCount(3); // prompted three times before: a trial would be offered now
        // The trial days' reply is seen only through the response code the app prints, so standard
        // output is captured while Home opens.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        HomeActivity home;
        try {
            home = AppDriver.homeWithTitle();
            AppDriver.waitFor("the trial days' reply", () -> printed.toString().contains("Response Code :: 200"), 20000);
        } finally {
            // Restored in finally, so a timed-out wait does not leave later output captured.
            System.setOut(out);
        }
        // A refused trial leaves zero default voucher days.
        assertEquals(0, AppPreferences.getDefaultVoucherDays());

        SplitScreenActivity screen = ReadingTest.openIndex(home, "Contents");
        ReadingTest.tapItem(screen, 1, 1);
        // The locked topic starts PurchaseActivity for a result rather than opening.
        Intent purchase = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertNoAccess();
    }

    @Test
    public void theSponsorSplashStaysBehindTheRefusedCheck() throws Exception {
        signedIn();
        ActivityController<HomeActivity> home = home();
        AppDriver.waitFor("the licence service's reply", () -> savedReply().exists(), 20000);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes the app counts itself as left, so the next start is a return.
        shadowOf(manager).setProcesses(Collections.emptyList()); // the user leaves the app
        home.pause().stop();
        // A full stop and restart runs the return path, where the sponsor splash would show.
        home.restart().resume();
        AppDriver.idle(500);
        assertNull(home.get().getSupportFragmentManager().findFragmentByTag("splashDialog"));
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // No activity started is also a pass; any started activity must not be the voucher splash.
        assertTrue(next == null || !next.getComponent().getClassName().equals(VoucherSplashActivity.class.getName()));
        assertNoAccess();
    }

    /**
     * A voucher reply (RequestType "2") with the given expiry and status; the other fields are
     * fixed.
     */
    private static String voucher(String expires, String status) {
        return "{\"ErrorCode\":0,\"Message\":\"\",\"RequestType\":\"2\",\"Data\":{\"VoucherCode\":\"GRP-7\","
                + "\"AppProductId\":\"com.telbeza.hlthassm.ed20\",\"VoucherStatus\":\"" + status + "\","
                + "\"FullContentExpirationDate\":\"" + expires + "\"}}";
    }

    /**
     * A serial-number reply (RequestType "1") holding one item with the given expiry.
     */
    private static String serialNumber(String expires) {
        return "{\"ErrorCode\":0,\"Message\":\"\",\"RequestType\":\"1\",\"Data\":[{"
                + "\"InAppPurchaseId\":\"com.telbeza.hlthassm.ed20\",\"SNExpireDate\":\"" + expires + "\"}]}";
    }

    /** The check's reply saved as the app saves it; the user comes back to Home: the message Home shows then, or null. */
    private static String returnWith(ActivityController<HomeActivity> home, String reply) throws Exception {
        // Replaces whatever reply the app saved, so Home reads this one when it resumes.
        Files.write(savedReply().toPath(), reply.getBytes(StandardCharsets.UTF_8));
        Dialog before = ShadowDialog.getLatestDialog();
        home.pause().resume();
        AppDriver.idle(300);
        Dialog shown = ShadowDialog.getLatestDialog();
        // If the latest dialog is still the same object, Home showed nothing new and null is
        // answered.
        return shown == before ? null : AppDriver.message(shown);
    }

    @Test
    public void aSavedVoucherIsKeptBeforeItsDateAndClearedPastItOrWhenInactive() throws Exception {
        ActivityController<HomeActivity> home = home();
        AppPreferences.setVoucherBasedPurchase(true);
        // A 2099 date with ACTIVE status keeps the voucher, and no message shows.
        assertNull(returnWith(home, voucher("2099-12-31T00:00:00", "ACTIVE")));
        assertTrue(AppPreferences.getVoucherBasedPurchase());

        // A 2001 date is past, so the voucher is cleared even though it is ACTIVE.
        assertEquals("Your voucher has expired.", returnWith(home, voucher("2001-01-01T00:00:00", "ACTIVE")));
        assertFalse(AppPreferences.getVoucherBasedPurchase());

        AppPreferences.setVoucherBasedPurchase(true);
        // INACTIVE clears the voucher even with a future date.
        assertEquals("Your voucher has expired.", returnWith(home, voucher("2099-12-31T00:00:00", "INACTIVE")));
        assertNoAccess();
    }

    @Test
    public void aSavedSerialNumberIsKeptBeforeItsDateAndClearedPastIt() throws Exception {
        ActivityController<HomeActivity> home = home();
        AppPreferences.setSerialNumberAvailable(true);
        assertNull(returnWith(home, serialNumber("2099-12-31T00:00:00")));
        assertTrue(AppPreferences.getSerialNumberAvailable());

        // The past date clears the serial number and shows its own expiry message.
        assertEquals("Your serial number has expired.", returnWith(home, serialNumber("2001-01-01T00:00:00")));
        assertNoAccess();
    }
}
