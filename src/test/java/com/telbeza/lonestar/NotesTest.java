/*
 * Robolectric tests of favourites, text notes, voice notes and form notes. They start from
 * AppDriver.homeWithTitle and open topics through the ReadingTest helpers. openTopic,
 * tapFavouritesMenu and favouritesAndNotesTab drive the screens. note builds the file path that a
 * note for a title should have, and saveFormNote imitates the page's script by sending a save or
 * print action and then the filled-in page source as link URLs. Checks read files on disk,
 * AppPreferences and AppUtils, and the shadows of the WebView, the toasts and the media players.
 * The voice note tests also count timer threads and check each player's final state.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.fragments.FavouritesNotesFragment;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.AppUtils;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Favourites, text notes, voice notes and form notes, from a topic of the downloaded sample title. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * The server is started once for the class, and the downloaded title comes from it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** The Home screen, and the topic of the given item of the Contents list opened over it. */
    private static SplitScreenActivity openTopic(HomeActivity home, int group, int child) {
        SplitScreenActivity screen = ReadingTest.openIndex(home, "Contents");
        // Group and child index the Contents list; for example, (0, 1) is the topic the favourites
        // test expects to be "Pain Assessment".
        ReadingTest.tapItem(screen, group, child);
        return screen;
    }

    /** Opens the topic's favourites and notes menu and taps one of its items. */
    private static String tapFavouritesMenu(SplitScreenActivity screen, int item) {
        // The click opens a popup menu, and the idle lets it show before it is searched.
        screen.findViewById(R.id.action_favourites).performClick();
        AppDriver.idle(300);
        ListView menu = findList(ReadingTest.latestPopup());
        // Items are matched by id, not by position. The title is returned because it changes with
        // state, for example "Add To Favorites" before and "Remove From Favorites" after.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            MenuItem entry = (MenuItem) menu.getAdapter().getItem(i);
            if (entry.getItemId() == item) {
                // No row view is passed; the position and the id are both i.
                menu.performItemClick(null, i, i);
                AppDriver.idle(300);
                return entry.getTitle().toString();
            }
        }
        // Reached only when no item in the popup has that id.
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, the root included, or null
     * when there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The tab is chosen by the bottom navigation item id; the tests pass the same ids as the topic
     * menu actions.
     */
    private static List<String> favouritesAndNotesTab(HomeActivity home, int tab) {
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // When Home is not already on the favourites and notes screen, the toolbar close button is
        // clicked to reach it, and the fragment is looked up again.
        if (!(screen instanceof FavouritesNotesFragment)) {
            home.findViewById(R.id.toolbar_btn_close).performClick();
            AppDriver.idle(500);
            screen = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        ((BottomNavigationView) screen.getView().findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        AppDriver.idle(300);
        // Returns the texts shown by the fragment after the tab switch settles, so callers check
        // titles or the empty message.
        return AppDriver.visibleTexts(screen.getView());
    }

    /**
     * Builds the path that a note for this title under the app's productUUID should have, so tests
     * can check that the file exists or read it.
     */
    private static File note(String title, String extension) {
        return new File(StoragePaths.getNoteFilePath(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getString(R.string.productUUID), title, extension));
    }

    /**
     * Adds a topic to favourites from the topic menu, finds it in the favourites tab and in the
     * "Favorites & Notes" index, and removes it again.
     */
    @Test
    public void aFavouriteIsAddedListedOpenedAndRemoved() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        SplitScreenActivity screen = openTopic(home, 0, 1);
        assertEquals("Add To Favorites", tapFavouritesMenu(screen, R.id.action_bookmark));
        assertEquals("Pain Assessment", AppPreferences.getFavoriteTopics()[0].getTopicTitle());

        List<String> favourites = favouritesAndNotesTab(home, R.id.action_bookmark);
        assertTrue(favourites.toString(), favourites.contains("Pain Assessment"));
        // Backing out of the favourites screen before the index is opened over Home.
        home.onBackPressed();
        AppDriver.idle(300);
        SplitScreenActivity list = ReadingTest.openIndex(home, "Favorites & Notes");
        ReadingTest.tapItem(list, 0, 0);
        // The first favourite opens the Pain Assessment page, t2.html.
        assertTrue(ReadingTest.loaded(list).endsWith("t2.html"));

        // The first topic screen is still open, so its menu now offers removal.
        assertEquals("Remove From Favorites", tapFavouritesMenu(screen, R.id.action_bookmark));
        assertEquals(0, AppPreferences.getFavoriteTopics().length);
    }

    /**
     * Saves a text note on a topic and checks its file. It reopens the note with its text, checks
     * that the topic page highlights it and that the notes tab lists it, then deletes it.
     */
    @Test
    public void aTextNoteIsSavedShownAgainListedAndDeleted() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        SplitScreenActivity screen = openTopic(home, 1, 0);
        screen.findViewById(R.id.notesMenuIcon).performClick();
        AppDriver.idle(300);
        Dialog editor = AppDriver.shownDialog();
        ((EditText) editor.findViewById(R.id.tv_notes_date)).setText("S2 split on inspiration");
        editor.findViewById(R.id.btn_save).performClick();
        AppDriver.idle(300);
        File file = note("Heart Sounds: S1 and S2", ".txt");
        // The title's colon becomes an underscore in the file name: "Heart Sounds: S1 and S2"
        // gives "Heart Sounds_ S1 and S2.txt".
        assertEquals("Heart Sounds_ S1 and S2.txt", file.getName());
        assertEquals("S2 split on inspiration", FileHelper.readFile(screen, file.getPath()));

        // With a note saved, the menu item reads "Edit Text Note" and opens the editor filled with
        // the saved text.
        assertEquals("Edit Text Note", tapFavouritesMenu(screen, R.id.action_notes));
        Dialog again = AppDriver.shownDialog();
        assertEquals("S2 split on inspiration", ((EditText) again.findViewById(R.id.tv_notes_date)).getText().toString());
        again.findViewById(R.id.btn_close).performClick();
        AppDriver.idle(300);

        // Tapping the topic again reloads it; the last script run in the topic view must name the
        // note as "notes:" plus the title.
        ReadingTest.tapItem(screen, 1, 0);
        String highlight = shadowOf((WebView) screen.findViewById(R.id.topicView)).getLastEvaluatedJavascript();
        assertTrue(highlight, highlight.contains("notes:Heart Sounds: S1 and S2"));
        List<String> notes = favouritesAndNotesTab(home, R.id.action_notes);
        assertTrue(notes.toString(), notes.contains("Heart Sounds: S1 and S2"));

        // Opening the note icon again shows the editor with a delete button, and deleting it
        // removes the file.
        screen.findViewById(R.id.notesMenuIcon).performClick();
        AppDriver.idle(300);
        AppDriver.shownDialog().findViewById(R.id.btn_delete).performClick();
        AppDriver.idle(300);
        assertFalse(file.exists());
    }

    @Test
    public void aVoiceNoteIsRecordedPlayedListedAndDeleted() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        SplitScreenActivity screen = openTopic(home, 1, 0);
        // Record permission is granted before the recorder opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.voiceNotesMenuIcon).performClick();
        AppDriver.idle(300);
        Dialog recorder = AppDriver.shownDialog();
        // Two clicks on record start and then stop a recording before it is played and saved.
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_play).performClick();
        AppDriver.idle(300);
        recorder.findViewById(R.id.btn_save).performClick();
        AppDriver.idle(300);
        // Voice notes use the same naming rule as text notes, with the .m4a extension.
        File file = note("Heart Sounds: S1 and S2", ".m4a");
        assertTrue(file.exists());
        List<String> voiceNotes = favouritesAndNotesTab(home, R.id.action_audio_notes);
        assertTrue(voiceNotes.toString(), voiceNotes.contains("Heart Sounds: S1 and S2"));

        screen.findViewById(R.id.voiceNotesMenuIcon).performClick();
        AppDriver.idle(300);
        AppDriver.shownDialog().findViewById(R.id.btn_delete).performClick();
        AppDriver.idle(300);
        assertFalse(file.exists());
    }

    /** Opens the topic's voice note recorder, with the microphone allowed; the players it makes go into the list. */
    private static Dialog voiceNotes(SplitScreenActivity screen, List<MediaPlayer> players) {
        // The create listener is static on ShadowMediaPlayer, so it is set before the dialog makes
        // any player; every player created later is added to the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.voiceNotesMenuIcon).performClick();
        AppDriver.idle(300);
        return AppDriver.shownDialog();
    }

    /**
     * Counts live threads whose names start with "Timer-", the default name java.util.Timer gives
     * its thread.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /**
     * Checks several things in one voice note session. A record cycle leaves no extra timer
     * thread. Deleting a paused recording and recording again makes the next play create a new
     * player. After saving, every player made is released.
     */
    @Test
    public void aVoiceNoteRecordedAgainAfterAPausedOneIsDeletedPlaysTheNewOneAndTimersAndPlayersAreLetGo() throws Exception {
        SplitScreenActivity screen = openTopic(AppDriver.homeWithTitle(), 1, 0);
        List<MediaPlayer> players = new ArrayList<>();
        Dialog recorder = voiceNotes(screen, players);
        // Baseline taken after the dialog opens, so only threads started by recording are counted.
        long timers = timerThreads();
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_record).performClick();
        AppDriver.idle(300);
        // The start and stop cycle must end with the timer thread count back at the baseline.
        assertEquals(timers, timerThreads());

        recorder.findViewById(R.id.btn_play).performClick();
        // The second play click pauses playback before the recording is deleted.
        recorder.findViewById(R.id.btn_play).performClick();
        recorder.findViewById(R.id.btn_delete).performClick();
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_record).performClick();
        // Count of players before the new recording is played; playing it must create exactly one
        // more.
        int made = players.size();
        recorder.findViewById(R.id.btn_play).performClick();
        assertEquals(made + 1, players.size());
        recorder.findViewById(R.id.btn_save).performClick();
        AppDriver.idle(300);
        for (MediaPlayer player : players) {
            // END is the state a MediaPlayer reaches after release, so no player is left holding
            // resources.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void aVoiceNoteWhoseRecordingIsGoneDoesNotPlay() throws Exception {
        SplitScreenActivity screen = openTopic(AppDriver.homeWithTitle(), 1, 0);
        Dialog recorder = voiceNotes(screen, new ArrayList<>());
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.btn_record).performClick();
        // The recording is deleted behind the dialog's back; delete() returning true proves the
        // file was there.
        assertTrue(note("Heart Sounds: S1 and S2", ".m4a").delete());
        recorder.findViewById(R.id.btn_play).performClick();
        // Playing a missing file shows the stop_audio_record toast instead of starting playback,
        // and the delete button stays usable.
        assertEquals(screen.getString(R.string.stop_audio_record), ShadowToast.getTextOfLatestToast());
        assertTrue(recorder.findViewById(R.id.btn_delete).isEnabled());
    }

    @Test
    public void theFavouritesAndNotesScreenSaysWhenATabIsEmpty() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        for (int tab : new int[] {R.id.action_bookmark, R.id.action_notes, R.id.action_audio_notes}) {
            // Each of the three tabs must show the "No topics to display" text.
            assertTrue(favouritesAndNotesTab(home, tab).contains("No topics to display"));
        }
    }

    /**
     * Saves the shown form's notes with these values: the page's script would hand the app the page's source,
     * filled in, which is returned.
     */
    static String saveFormNote(SplitScreenActivity screen, String findings, String plan) throws Exception {
        String page = FileHelper.readFile(screen, ReadingTest.loaded(screen).substring("file://".length()))
                .replace("<textarea id=\"note1\"", "<textarea id=\"note1\" value=\"" + findings + "\"")
                .replace("<textarea id=\"note2\"", "<textarea id=\"note2\" value=\"" + plan + "\"");
        String source = "source://" + Uri.encode(page);
        // The action URL is followed first and the source URL after it. The same source can later
        // be sent after a different action, as the print test does.
        ReadingTest.follow(screen, "lonestar:savenotes");
        ReadingTest.follow(screen, source);
        return source;
    }

    /**
     * Saves a form note and checks the saved JSON. It reopens the form to see the saved plan
     * filled back in, then prints the page through the source that was returned.
     */
    @Test
    public void formNotesAreSavedAndFilledInAgainAndThePagePrints() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        // Group 2, child 0 is the form topic whose page holds "Findings".
        SplitScreenActivity screen = openTopic(home, 2, 0);
        String page = AppDriver.pageText(ReadingTest.loaded(screen).substring("file://".length()));
        assertTrue(page.contains("Findings"));
        String source = saveFormNote(screen, "Clear lungs", "Recheck in 4 h");
        JSONObject saved = new JSONObject(FileHelper.readFile(screen, screen.getFilesDir() + "/Notes/latest_common.json"));
        // The first subTopics entry holds the form's name and its note1 value, "Clear lungs".
        JSONObject entries = saved.getJSONArray("subTopics").getJSONObject(0);
        assertEquals("Assessment Notes Form", entries.getString("subTopicName"));
        assertEquals("Clear lungs", entries.getString("note1"));

        ReadingTest.tapItem(screen, 2, 0);
        // The reopened page file already carries the saved plan text.
        String reopened = FileHelper.readFile(screen, ReadingTest.loaded(screen).substring("file://".length()));
        assertTrue(reopened, reopened.contains("Recheck in 4 h"));

        ReadingTest.follow(screen, "lonestar:generatetopdf");
        ReadingTest.follow(screen, source);
        // The longer idle leaves time for the page to be written and printed. The print must load
        // Notes/newFile.html with the saved plan and send exactly one job named "Health
        // Assessment_Print".
        AppDriver.idle(2500);
        assertTrue(ReadingTest.loaded(screen).endsWith("/Notes/newFile.html"));
        assertTrue(AppDriver.pageText(screen.getFilesDir() + "/Notes/newFile.html").contains("Recheck in 4 h"));
        assertEquals(List.of("Health Assessment_Print"), ShadowPrinting.jobs);
    }

    @Test
    public void aFormNoteSavedOverANotesFileCutShortLeavesThatFileAsItWas() throws Exception {
        SplitScreenActivity screen = openTopic(AppDriver.homeWithTitle(), 2, 0);
        File notes = new File(screen.getFilesDir(), "Notes/latest_common.json");
        notes.getParentFile().mkdirs();
        // JSON cut short before its closing "]}", so the existing notes file cannot be parsed.
        String cut = "{\"subTopics\":[{\"subTopicName\":\"Vital Signs\",\"note1\":\"BP 120/80\"}";
        Files.write(notes.toPath(), cut.getBytes(StandardCharsets.UTF_8));
        saveFormNote(screen, "Clear lungs", "Recheck in 4 h");
        // Saving over the cut file must leave its bytes exactly as written.
        assertEquals(cut, FileHelper.readFile(screen, notes.getPath()));
    }

    @Test
    public void afterAFormNoteIsSavedATopicsLinkOpensTheLinkedTopic() throws Exception {
        SplitScreenActivity screen = openTopic(AppDriver.homeWithTitle(), 2, 0);
        saveFormNote(screen, "Clear lungs", "Recheck in 4 h");
        // After a save, the Pain Assessment topic at (0, 0) is shown from output/tempHTML.html and
        // not from its own file.
        ReadingTest.tapItem(screen, 0, 0);
        assertTrue(ReadingTest.loaded(screen).endsWith("/output/tempHTML.html"));
        // ReadingTest.follow is expected to return false for this link. Following it loads the
        // Pain Assessment page, t2.html, and records Pain Assessment as the newest history entry.
        assertFalse(ReadingTest.follow(screen, ReadingTest.href(screen, "Pain Assessment")));
        assertTrue(ReadingTest.loaded(screen).endsWith("sample/hlthassm.ed20s/content/HTML/ch1/t2.html"));
        assertEquals("Pain Assessment", AppUtils.getHistory()[0].getTopicTitle());
    }

    /**
     * Adding the same topic twice must leave a single favourite, and isFavorite finds it by title.
     */
    @Test
    public void aFavouriteAddedTwiceIsListedOnce() {
        HistoryItem topic = new HistoryItem();
        topic.setTopicTitle("Heart Sounds: S1 and S2");
        topic.setTargetId("t3");
        AppUtils.addToFavorites(topic);
        AppUtils.addToFavorites(topic);
        assertEquals(1, AppPreferences.getFavoriteTopics().length);
        assertTrue(AppUtils.isFavorite("Heart Sounds: S1 and S2"));
    }
}
