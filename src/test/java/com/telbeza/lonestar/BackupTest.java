/*
 * Drives the app's backup and restore through its real screens under Robolectric, against a server
 * started once for the class whose backup files on disk serve as both the tests' input and their
 * evidence. The helpers build on one another: openFormTopic walks Home to the form topic,
 * saveFormNotes stores a note there, signIn completes the login activity and hands its result back
 * to Home, and backUp waits for the server file and the success toast. reinstall wipes the app's
 * files, preferences and storage permission but leaves the server's directory alone, so a fresh
 * Home can find a backup it never made. The tests that depend on whether a backup exists delete or
 * write the customer's file before they start.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.LoginActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.service.BackupService;
import com.telbeza.lonestar.service.security.FileHelper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The notes on the maker's backup service: back up from the drawer, and the restore offered after a login. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The server is started before any test runs, and it keeps its state for the whole class; the
     * sign-ins, backups and restores in these tests all go to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Where the server stand-in keeps a customer's backup; deleted, the customer has none. */
    private static File serverBackup(String customerId) {
        // The root comes from the stub.server.state system property and falls back to
        // target/stub-server, relative to the working directory. Customer id 1001, for example,
        // maps to backups/1001.json under that root. The tests only touch this file on disk: they
        // read it, write it, delete it or check that it exists.
        return new File(System.getProperty("stub.server.state", "target/stub-server"), "backups/" + customerId + ".json");
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8 for callers that parse it as JSON. A missing file makes
        // Files.readAllBytes throw, so the test fails there instead of receiving an empty string.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Android pauses an activity the user leaves (here: one that finished, or the app going away). */
    private static void leave(Activity activity) {
        // Robolectric does not move a finishing or hidden activity through onPause by itself, so
        // the app's onPause code only runs through this call.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    /** Signs in on the login screen Home opened, and hands its result back to Home. */
    private static void signIn(HomeActivity home, String email, String password) {
        // follow yields the activity Home just started, and the cast requires it to be the login
        // screen. Both fields are filled before the button is clicked, so the login code sees
        // them.
        LoginActivity login = (LoginActivity) AppDriver.follow(home);
        ((EditText) login.findViewById(R.id.txt_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
        login.findViewById(R.id.btn_login_loginpage).performClick();
        // The sign-in reaches the server asynchronously. The login screen finishing marks the end
        // of it, and the condition is polled for up to 20 seconds.
        AppDriver.waitFor("the sign-in", login::isFinishing, 20000);
        // The login is paused before Home gets the result, the same order Android uses: the
        // finishing activity pauses, and then the caller's onActivityResult runs.
        leave(login);
        // receiveResult pairs the login's starting intent with Home's pending request, then
        // delivers the result code and data the login set. What Home does after a login, such as
        // the restore offer the second test waits for, starts from this call.
        shadowOf(home).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // A short idle lets Home's main-looper work triggered by the result run before the caller
        // goes on.
        AppDriver.idle(300);
    }

    /** Opens the form topic from Home: Contents, Documentation, Assessment Notes Form. */
    private static SplitScreenActivity openFormTopic(HomeActivity home) {
        // Clicking the first row of Home's index list starts the split screen, and follow returns
        // that screen.
        RecyclerView indexes = home.findViewById(R.id.indices_list);
        indexes.getChildAt(0).performClick();
        SplitScreenActivity screen = (SplitScreenActivity) AppDriver.follow(home);
        // The hierarchical list fills in after the activity starts, so the wait has to come before
        // expandGroup.
        AppDriver.idle(1000);
        ExpandableListView list = screen.findViewById(R.id.list_hierarchical);
        list.expandGroup(2);
        AppDriver.idle(200);
        // performItemClick needs a flat list position, so the packed (group 2, child 0) position
        // is converted after the group is expanded. A child of a collapsed group has no flat
        // position.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        AppDriver.idle(1000);
        return screen;
    }

    /** Opens the form topic, saves its notes with the first box filled in, and the user goes back to Home. */
    private static void saveFormNotes(HomeActivity home, String findings) throws Exception {
        SplitScreenActivity screen = openFormTopic(home);
        // The first box receives the findings and the second an empty string. The toast shows the
        // save ran before the screen is left.
        NotesTest.saveFormNote(screen, findings, "");
        assertEquals("Note saved!", ShadowToast.getTextOfLatestToast());
        // The split screen is paused, not finished, to stand for the user returning to Home.
        leave(screen);
    }

    /** Taps the drawer's backup item and waits until the backup is on the server and the user is told so. */
    private static void backUp(HomeActivity home, String customerId) {
        // The item is tapped with the user already signed in, so the backup starts without the
        // sign-in question the first test answers.
        AppDriver.tapDrawerItem(home, R.id.action_backup);
        // The wait needs both conditions: the file alone does not show that the app received the
        // server's reply, and the toast alone does not show that the server kept the body.
        AppDriver.waitFor("the backup's result", () -> serverBackup(customerId).isFile()
                && "Your notes were backed up.".equals(ShadowToast.getTextOfLatestToast()), 20000);
    }

    @Test
    public void theBackupItemAsksToSignInThenPostsTheNotesTheFormSaved() throws Exception {
        // Deleting first means any backup found later is this test's own. delete on a missing file
        // just returns false.
        serverBackup("1001").delete();
        // homeWithTitle gives a Home whose title is already downloaded, which is needed to reach
        // the form topic.
        HomeActivity home = AppDriver.homeWithTitle();
        saveFormNotes(home, "BP 120/80");

        // No account is linked yet, so the backup item asks for a sign-in instead of starting a
        // backup.
        AppDriver.tapDrawerItem(home, R.id.action_backup);
        AlertDialog ask = (AlertDialog) AppDriver.shownDialog();
        assertEquals("Please sign in to back up your notes.", AppDriver.message(ask));
        // The positive button opens the login screen, which signIn then follows from Home.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(200);
        signIn(home, "ann.rivera@example.com", "heart123");

        // This account is customer 1001 on the server, so the backup lands in backups/1001.json.
        backUp(home, "1001");
        // The app keeps its saved notes in files/Notes/latest_common.json. Its subTopics array
        // must match the posted one exactly, compared as JSON text, so keys and order inside each
        // object must agree.
        JSONObject saved = new JSONObject(read(new File(home.getFilesDir(), "Notes/latest_common.json")));
        JSONObject posted = new JSONObject(read(serverBackup("1001")));
        assertEquals(1001, posted.getInt("customer_id"));
        assertEquals(saved.getJSONArray("subTopics").toString(), posted.getJSONArray("subTopics").toString());
        // note1 of the first sub-topic holds the first form box, which saveFormNotes filled.
        assertEquals("BP 120/80", posted.getJSONArray("subTopics").getJSONObject(0).getString("note1"));
        // Scans every log line Robolectric captured during the test for part of the note's text,
        // so neither the save nor the upload may log the note body.
        assertFalse("the notes are not written to the system log",
                ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("BP 120")));
    }

    /**
     * The second install: the first one goes away (its screens paused), and the app's files, its downloads
     * folder, its preferences and the storage permission are wiped as an uninstall would; the server keeps
     * its state. Then the app starts again and downloads the title as on a first run.
     */
    private static HomeActivity reinstall(Activity... open) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Each screen from the old install is paused and finished before its data goes, as its
        // screens would close before an uninstall.
        for (Activity activity : open) {
            leave(activity);
            activity.finish();
        }
        // Clears the internal files directory and the external app directory, where the title zip
        // is downloaded.
        FileHelper.clearDirectory(app.getFilesDir().getPath());
        FileHelper.clearDirectory(app.getExternalFilesDir(null).getPath());
        // commit() rather than apply() clears the preferences synchronously, before the new Home
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Revoking the permission makes the new start ask for it again; allowRequestedPermissions
        // grants it below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request count from the earlier install still counts, so the wait below looks for a
        // count above this baseline, not for any request at all.
        int earlier = downloads.getRequestCount();

        HomeActivity home = AppDriver.openHome();
        AppDriver.idle(500);
        ((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        AppDriver.allowRequestedPermissions(home);
        AppDriver.waitFor("the title download to start", () -> downloads.getRequestCount() > earlier, 20000);
        // completeDownloads marks the pending request done. The index-lists flag then becomes true
        // once the title is unpacked, which can take up to 30 seconds.
        AppDriver.completeDownloads();
        AppDriver.waitFor("the index lists", AppPreferences::getIndicesAvailable, 30000);
        AppDriver.idle(300);
        return home;
    }

    @Test
    public void notesBackedUpOnOneInstallAreOfferedAfterALoginAndRestoredOnAnother() throws Exception {
        // Customer 1002's old backup is removed, so the one restored later is the one this test
        // makes.
        serverBackup("1002").delete();
        HomeActivity first = AppDriver.homeWithTitle();
        // Signing in from the drawer first means the backup item later finds an account and starts
        // the backup without asking.
        AppDriver.tapDrawerItem(first, R.id.action_signinout);
        signIn(first, "sam.okafor@example.com", "lungs456");
        saveFormNotes(first, "Lungs clear");
        backUp(first, "1002");

        // Only the first Home is passed in: saveFormNotes already paused the split screen, and
        // signIn paused the login screen.
        HomeActivity home = reinstall(first);
        File notes = new File(home.getFilesDir(), "Notes/latest_common.json");
        // The wipe removed the notes file, so its presence after the restore shows that the
        // restore wrote it.
        assertFalse(notes.exists());
        AppDriver.tapDrawerItem(home, R.id.action_signinout);
        signIn(home, "sam.okafor@example.com", "lungs456");
        // The offer appears only after the login, once the server has answered whether a backup
        // exists.
        AppDriver.waitFor("the restore offer", () -> AppDriver.shownDialog() instanceof AlertDialog, 20000);
        AlertDialog offer = (AlertDialog) AppDriver.shownDialog();
        assertEquals("A backup of your notes is available. Restore it now?", AppDriver.message(offer));
        // The Yes answer sits on the negative button. The label is checked before clicking so the
        // test stays tied to the choice the user sees.
        Button yes = offer.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        AppDriver.waitFor("the restore's result", () -> "Your notes were restored.".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertTrue(notes.exists());

        SplitScreenActivity screen = openFormTopic(home);
        // screen flattens the visible texts, and the restored findings show up between the form's
        // labels in this order. The first argument prints the whole screen when the check fails.
        assertTrue(AppDriver.screen(screen), AppDriver.screen(screen).contains("Findings Lungs clear Plan"));
    }

    @Test
    public void aBackupTheServerCannotReturnWholeEndsTheRestoreWithItsFailure() throws Exception {
        // Writes a JSON object that is cut short as customer 1002's backup, so the server has a
        // file for the account but not a complete one.
        File damaged = serverBackup("1002");
        damaged.getParentFile().mkdirs();
        Files.write(damaged.toPath(), "{\"subTopics\":[{\"note1\":\"Lungs".getBytes(StandardCharsets.UTF_8));
        // openHome is enough here, since the failure path never opens a topic.
        HomeActivity home = AppDriver.openHome();
        AppDriver.tapDrawerItem(home, R.id.action_signinout);
        signIn(home, "sam.okafor@example.com", "lungs456");
        // The message is checked as well as the dialog's type, so that only the restore offer,
        // with its "Restore it now?" text, ends the wait.
        AppDriver.waitFor("the restore offer", () -> AppDriver.shownDialog() instanceof AlertDialog
                && AppDriver.message(AppDriver.shownDialog()).contains("Restore it now?"), 20000);
        ((AlertDialog) AppDriver.shownDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AppDriver.waitFor("the restore's result", () -> "The restore failed.".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The restore-in-progress flag must be cleared after the failure. While it stays set, the
        // backup item answers "A restore is in progress." instead of backing up, as the next test
        // shows.
        assertFalse(AppPreferences.getRestoreProgress());
        // Removes the cut-short file for later tests that use customer 1002. If an assertion above
        // fails, this line is not reached.
        damaged.delete();
    }

    /** Whether the app asked for BackupService since the services last ran. */
    private static boolean backupStarted() {
        // Searches every service-start intent Robolectric recorded on the application for one
        // naming BackupService's class.
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> BackupService.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void theBackupItemSaysSoWhileARestoreOrABackupRuns() throws Exception {
        // The account link, customer id and username are written directly, so Home treats the user
        // as signed in without a server login.
        AppPreferences.setSkyscapeAccountLink(true);
        AppPreferences.setSkyscapeCustomerId("1001");
        AppPreferences.setSkyscapeUsername("ann.rivera@example.com");
        HomeActivity home = AppDriver.openHome();

        // With the restore flag set, the item has to show a message and must not start
        // BackupService.
        AppPreferences.setRestoreProgress(true);
        AppDriver.tapDrawerItem(home, R.id.action_backup);
        assertFalse("no backup started", backupStarted());
        assertEquals("A restore is in progress.", AppDriver.message(AppDriver.shownDialog()));

        // The restore flag is cleared first, so the backup flag alone decides the second message.
        AppPreferences.setRestoreProgress(false);
        AppPreferences.setBackupProgress(true);
        AppDriver.tapDrawerItem(home, R.id.action_backup);
        assertFalse("no second backup started", backupStarted());
        assertEquals("A backup is in progress.", AppDriver.message(AppDriver.shownDialog()));
    }

    @Test
    public void withNoBackupOnTheServerALoginOffersNoRestore() throws Exception {
        // With 1002's file gone, the server has to answer that no backup exists.
        serverBackup("1002").delete();
        HomeActivity home = AppDriver.openHome();
        AppDriver.tapDrawerItem(home, R.id.action_signinout);
        signIn(home, "sam.okafor@example.com", "lungs456");
        // The test waits for the broadcast the app sends when the check returns, because the
        // absence of a dialog cannot be waited for.
        AppDriver.waitFor("the server's answer", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.telbeza.lonestar.backup_availability_checked".equals(i.getAction())), 20000);
        // The extra idle gives any dialog triggered by that broadcast time to appear before the
        // check below.
        AppDriver.idle(500);

        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.telbeza.lonestar.backup_availability_checked".equals(i.getAction())).findFirst().get();
        // The default is true, so a broadcast that lacks the extra also fails this check.
        assertFalse(answer.getBooleanExtra("is_backup_available", true));
        // Every dialog shown during the test is checked. Only one that is still showing and asks
        // "Restore it now?" fails it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View text = dialog.findViewById(android.R.id.message);
            assertFalse("no restore offered", dialog.isShowing() && text instanceof TextView
                    && ((TextView) text).getText().toString().contains("Restore it now?"));
        }
    }
}
