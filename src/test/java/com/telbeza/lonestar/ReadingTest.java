/*
 * Robolectric tests read the sample edition that AppDriver.homeWithTitle sets up, through its
 * index lists, search in the index and within a topic, topic links of several schemes, font size
 * and history, plus the history limit and the index parser on their own. Helpers open an index by
 * its shown name, tap a group's child in the expandable list, and hand a link to the topic
 * WebView's client, so tests chain openIndex, tapItem and then loaded or follow. Topic pages are
 * files under the app's files dir, which href reads with Jsoup to find a link's target.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SelectIndexActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.AppUtils;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.catalog.CatalogItems;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Parser;

import org.jsoup.Jsoup;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Reading the downloaded sample title: index lists, search, topics, links and history. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * AppDriver's server is started once, before any test of the class runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    /** Taps the index list of the given name on the Home screen and returns the list's screen. */
    static SplitScreenActivity openIndex(HomeActivity home, String name) {
        // Only the list's attached children are searched, so an index scrolled out of view is not
        // found and the AssertionError is thrown.
        RecyclerView indexes = home.findViewById(R.id.indices_list);
        for (int i = 0; i < indexes.getChildCount(); i++) {
            View item = indexes.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.index_displayName)).getText().toString())) {
                item.performClick();
                SplitScreenActivity list = (SplitScreenActivity) AppDriver.follow(home);
                AppDriver.idle(1000);
                return list;
            }
        }
        throw new AssertionError("no index list " + name);
    }

    static ExpandableListView list(Activity screen) {
        return screen.findViewById(R.id.list_hierarchical);
    }

    /** Expands a group of the list and taps one of its items. */
    static void tapItem(Activity screen, int group, int child) {
        ExpandableListView list = list(screen);
        list.expandGroup(group);
        AppDriver.idle(200);
        // performItemClick takes a flat position over groups and expanded children; with only
        // group 1 expanded, its child 0 sits at position 2, after groups 0 and 1.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        AppDriver.idle(1000);
    }

    static TopicFragment topic(Activity screen) {
        // The topic viewer fragment of a split screen; any other activity fails the cast.
        return (TopicFragment) ((SplitScreenActivity) screen).getSupportFragmentManager().findFragmentById(R.id.topicviewer_fragment);
    }

    static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.topicView)).getLastLoadedUrl();
    }

    static boolean follow(Activity screen, String url) {
        WebView web = screen.findViewById(R.id.topicView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True when the client took the link itself, as the app does for speech, popups and the
        // browser.
        boolean handled = client.shouldOverrideUrlLoading(web, url);
        if (!handled) {
            web.loadUrl(url); // the WebView goes on to load a link its client leaves to it
        }
        AppDriver.idle(300);
        return handled;
    }

    /** Where the shown page's link of the given text leads, resolved against the page as a WebView does. */
    static String href(Activity screen, String text) throws Exception {
        // The loaded URL's path is the page file on disk; the first anchor containing the text
        // supplies the href.
        URI page = URI.create(loaded(screen));
        String href = Jsoup.parse(new File(page.getPath()), "UTF-8").select("a:contains(" + text + ")").attr("href");
        return href.contains(":") ? href : "file://" + page.resolve(href).getPath();
    }

    static View latestPopup() {
        // Content view of the last PopupWindow the app showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void browseAnIndexAndOpenATopicFromIt() throws Exception {
        SplitScreenActivity screen = openIndex(AppDriver.homeWithTitle(), "Contents");
        List<String> shown = AppDriver.visibleTexts(list(screen));
        // Before anything is expanded only the top-level groups show.
        assertEquals(List.of("General Survey", "Cardiovascular System", "Documentation"), shown);

        // Group 1 child 0 opens ch2/t3 of the sample, and expanding the group brings Peripheral
        // Pulses into view.
        tapItem(screen, 1, 0);
        assertTrue(AppDriver.visibleTexts(list(screen)).contains("Peripheral Pulses"));
        assertTrue(loaded(screen).endsWith("sample/hlthassm.ed20s/content/HTML/ch2/t3.html"));
    }

    @Test
    public void readATopicAndALockedOnePromptsToPurchase() throws Exception {
        SplitScreenActivity screen = openIndex(AppDriver.homeWithTitle(), "Contents");
        tapItem(screen, 0, 1);
        assertTrue(AppDriver.screen(screen).contains("Pain Assessment"));
        assertTrue(AppDriver.pageText(loaded(screen).substring("file://".length())).contains("Pain"));

        // Group 1 child 1 is locked in the sample: the tap starts the purchase screen and the
        // viewer keeps the t2 page from the earlier tap.
        tapItem(screen, 1, 1);
        Intent purchase = shadowOf(screen).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertTrue(loaded(screen).endsWith("t2.html"));
    }

    @Test
    public void switchTheIndexAndHomeRemembersIt() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        SplitScreenActivity screen = openIndex(home, "Contents");
        Fragment listFragment = screen.getSupportFragmentManager().findFragmentById(R.id.topiclist_fragment);
        // The menu item starts the index chooser for a result; the chooser is built from that
        // intent, its second entry tapped and its result fed back as the system would.
        shadowOf(screen).clickMenuItem(R.id.action_index_selection);
        Intent select = shadowOf(screen).getNextStartedActivityForResult().intent;
        SelectIndexActivity chooser = (SelectIndexActivity) org.robolectric.Robolectric.buildActivity(SelectIndexActivity.class, select).setup().get();
        AppDriver.idle(300);
        RecyclerView indexes = chooser.findViewById(R.id.indexList_recycler_view);
        indexes.getChildAt(1).performClick();
        shadowOf(screen).receiveResult(select, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppDriver.idle(1000);
        assertEquals("Favorites & Notes", ((Toolbar) screen.findViewById(R.id.hierarchical_list_universal_toolbar)).getTitle().toString());
        // Positions count from zero, so the second entry, Favorites & Notes, is stored as 1.
        assertEquals(1, AppPreferences.getLastSelectedIndex());
        assertNotNull(listFragment);
    }

    @Test
    public void searchTheIndexFromHome() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        home.findViewById(R.id.search).performClick();
        SplitScreenActivity screen = (SplitScreenActivity) AppDriver.follow(home);
        AppDriver.idle(1000);
        TextView search = screen.findViewById(R.id.search_text);
        search.setText("pulse");
        // The list is read only after a long idle following the typed query.
        AppDriver.idle(2500);
        // Group 0 is expanded so its matching topics show; Peripheral Pulses must be there and
        // Pain Assessment not.
        list(screen).expandGroup(0);
        AppDriver.idle(200);
        List<String> shown = AppDriver.visibleTexts(list(screen));
        assertTrue(shown.toString(), shown.contains("Peripheral Pulses"));
        assertTrue(shown.toString(), !shown.contains("Pain Assessment"));
    }

    @Test
    public void findTextInATopicAndKeepTheSearch() throws Exception {
        SplitScreenActivity screen = openIndex(AppDriver.homeWithTitle(), "Contents");
        screen.findViewById(R.id.searchMenuIcon).performClick();
        AppDriver.idle(200);
        ((TextView) screen.findViewById(R.id.txt_search_query)).setText("Pulse");
        // Running the search hides the search bar and saves the query in the in-topic search
        // history.
        screen.findViewById(R.id.btn_search).performClick();
        AppDriver.idle(300);
        assertEquals(View.GONE, screen.findViewById(R.id.searchView).getVisibility());
        assertTrue(AppPreferences.getSearchInTopicHistory().contains("Pulse"));
    }

    @Test
    public void topicLinksSpeakPopUpOpenTheBrowserAndTheFontChanges() throws Exception {
        SplitScreenActivity screen = openIndex(AppDriver.homeWithTitle(), "Contents");
        tapItem(screen, 1, 0);

        // A pronounce: link is handled by the client; onInit is called by hand with SUCCESS so the
        // engine speaks, and the spoken text is the link's word value.
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.US);
        assertTrue(follow(screen, "pronounce:word=auscultation"));
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertEquals("auscultation", speech.getLastSpokenText());

        // A popup: link opens the current page at that anchor in a popup WebView; after it is
        // dismissed, the page's vital signs link loads ch1/t1 into the same popup, which shows
        // again.
        assertTrue(follow(screen, "popup:#murmur-grades"));
        WebView popup = latestPopup().findViewById(R.id.webview_popup);
        assertTrue(shadowOf(popup).getLastLoadedUrl().endsWith("t3.html#murmur-grades"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(follow(screen, href(screen, "vital signs")));
        assertTrue(shadowOf(popup).getLastLoadedUrl().endsWith("sample/hlthassm.ed20s/content/HTML/ch1/t1.html"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // An https link is left to another activity, started with the link as its data.
        assertTrue(follow(screen, "https://articles.example/heart"));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://articles.example/heart", browser.getDataString());

        int size = AppPreferences.getTopicWebviewFontSize();
        screen.findViewById(R.id.fontPlusMenuIcon).performClick();
        // One tap on font plus raises the stored size by 2.
        assertEquals(size + 2, AppPreferences.getTopicWebviewFontSize());
    }

    @Test
    public void aTopicReadIsInTheHistoryThatHomeListsAndOpens() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        SplitScreenActivity screen = openIndex(home, "Contents");
        tapItem(screen, 0, 1);
        // The newest history item comes first, here the topic just read.
        assertEquals("Pain Assessment", AppUtils.getHistory()[0].getTopicTitle());

        // The history card shows a popup list; tapping its first entry opens that topic in a
        // TopicFragment on Home.
        home.findViewById(R.id.history_card).performClick();
        AppDriver.idle(300);
        ListView history = latestPopup().findViewById(R.id.list_index_entry);
        history.performItemClick(null, 0, 0);
        AppDriver.idle(1000);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof TopicFragment);
        assertTrue(shadowOf((WebView) shown.getView().findViewById(R.id.topicView)).getLastLoadedUrl().endsWith("t2.html"));
    }

    @Test
    public void historyKeepsTheNewestFirstOnceEachUpToItsLimit() {
        // Adding Topic 0 to Topic 1000 is 1001 items; the limit of 1000 drops the oldest, Topic 0,
        // leaving Topic 1 last.
        for (int i = 0; i < 1001; i++) {
            HistoryItem item = new HistoryItem();
            item.setTopicTitle("Topic " + i);
            AppUtils.addRecentItem(item);
        }
        HistoryItem again = new HistoryItem();
        again.setTopicTitle("Topic 500");
        // Re-adding Topic 500, matched here by its title, the only field set, moves it to the
        // front without a second copy, so the length stays 1000 and Topic 1000 becomes second.
        AppUtils.addRecentItem(again);
        HistoryItem[] history = AppUtils.getHistory();
        assertEquals(1000, history.length);
        assertEquals("Topic 500", history[0].getTopicTitle());
        assertEquals("Topic 1000", history[1].getTopicTitle());
        assertEquals("Topic 1", history[999].getTopicTitle());
    }

    private static List<Item> parse(String search) {
        // A group, Vital Signs, holding Temperature and a locked Pulse rate, then two top-level
        // topics.
        String toc = "{\"items\":[{\"Type\":\"group\",\"Name\":\"Vital Signs\",\"items\":["
                + "{\"Type\":\"topic\",\"Name\":\"Temperature\",\"TargetId\":\"t1\"},"
                + "{\"Type\":\"topic\",\"Name\":\"Pulse rate\",\"TargetId\":\"t2\",\"Locked\":\"true\"}]},"
                + "{\"Type\":\"topic\",\"Name\":\"Peripheral pulses\",\"TargetId\":\"t3\"},"
                + "{\"Type\":\"topic\",\"Name\":\"Pulse oximetry\",\"TargetId\":\"t4\"}]}";
        List<List<Item>> result = new ArrayList<>();
        Parser parser = new Parser() {
            @Override
            public void onComplete(Parser vm, CatalogItems items) {
                result.add(items.items);
            }
        };
        parser.setInputStream(new java.io.ByteArrayInputStream(toc.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        parser.setSearchText(search);
        // run is called on the test thread and result.get(0) is read right after, so onComplete
        // must have been called during run.
        parser.run();
        return result.get(0);
    }

    @Test
    public void theParserReadsNestedItemsAndSearchKeepsTheMatchesStartingWithTheWordFirst() {
        // An empty search keeps every item: the group and the two top-level topics, with the
        // group's children nested under it.
        List<Item> all = parse("");
        assertEquals(3, all.size());
        assertEquals("Pulse rate", all.get(0).items.get(1).Name);
        assertEquals("true", all.get(0).items.get(1).Locked);

        // "Pulse" puts Pulse oximetry first as it starts with the word, keeps Vital Signs with
        // only its matching child Pulse rate, places Peripheral pulses third, and drops
        // Temperature.
        List<Item> found = parse("Pulse");
        assertEquals("Pulse oximetry", found.get(0).Name);
        assertEquals("Vital Signs", found.get(1).Name);
        assertEquals(1, found.get(1).items.size());
        assertEquals("Peripheral pulses", found.get(2).Name);
    }
}
