/*
 * Builds lists of Item entries for the user's favorites, recent history and saved text and voice
 * notes, either flat or grouped into a HierarchicalList. Favorites and history come from the JSON
 * arrays in AppPreferences. Notes are found by scanning the product's notes folder, turning each
 * file name back into a topic title and resolving it through findTopic; titles that don't resolve
 * are dropped. buildHierarchicalList wraps each source in a named group and, when a filter is
 * given, passes each group through filterItems, which trims or drops it.
 */
package com.telbeza.lonestar.helpers;

import android.content.Context;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.callback.TitleManagerClient;
import com.telbeza.lonestar.fragments.RepositoryProvider;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.telbeza.lonestar.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemListBuilder {

    /**
     * Keeps a group whole when its own lower-cased name contains filter. Otherwise it replaces the
     * group's children with only those whose lower-cased names contain filter, and adds nothing
     * when none match. filter itself is not lower-cased here, so it must already be lower case:
     * "asth" keeps a child named "Asthma" under an unmatched "Favorites" group. The group is
     * changed in place, and only one level of children is checked.
     */
    private static void filterItems(List<Item> filteredItems, Item item, String filter) {
        if (!item.Name.toLowerCase().contains(filter)) {

            List<Item> filteredChildItems = new ArrayList<Item>();
            if (item.items != null) {
                // If the child created a list of children by filter
                // and the size > 0 then show the group and assign that list to the group items
                for (Item child : item.items) {
                    if (child.Name.toLowerCase().contains(filter)) {
                        filteredChildItems.add(child);
                    }
                }
            }

            if (filteredChildItems.size() > 0) {
                item.items = filteredChildItems;
            } else {
                // none of the child name contained the filter text and the group name
                // itself didn't match the filter, so we'll just ignore it and move on
                return;
            }
        }

        filteredItems.add(item);
    }

    /**
     * Looks up a topic by title under a key made of the product key name, a dot, and an edition.
     * The edition is the purchased edition when AppUtils reports any access, and otherwise the
     * sample of BaseActivity.currentTitle. Returns null when the provider has no repository.
     */
    private static Topic findTopic(Context context, RepositoryProvider repositoryProvider,
                                   String topicTitle) {
        TitleManagerClient repository = repositoryProvider.getRepository();
        Topic topic = null;
        String skyscapeCustomerId = AppPreferences.getSkyscapeCustomerId();
        String productKeyName = context.getResources().getString(R.string.product_key_name);
        if (repository != null) {
            Boolean hasAccess = AppUtils.getInstance(context).hasAnyAccess();
            topic = repository.getTopicByTitle(skyscapeCustomerId, productKeyName + "." +
                    (hasAccess ? AppPreferences.getPurchasedEdition() : BaseActivity.currentTitle.getSample())
                    , topicTitle, hasAccess);
        }
        return topic;
    }

    /**
     * Note file names store a topic title with ':' written as '_'. Each name is turned back by
     * replacing every '_' with ':' and removing ".m4a", so "Asthma_ Acute.m4a" gives "Asthma:
     * Acute". Titles the repository can't resolve are left out, and the order follows listFiles,
     * which is not sorted.
     */
    public static ArrayList<Item> getVoiceNoteItems(Context context, RepositoryProvider repositoryProvider) {
        String path = StoragePaths.getNotesPath(context, context.getResources().getString(R.string.productUUID));

        File folder = new File(path);
        List<String> voiceNoteTopicNames = new ArrayList<>();

        // get list of all notes
        if (folder.exists()) {
            File[] fileList = folder.listFiles();

            for (File file : fileList) {
                if (!file.isDirectory()) {
                    String filename = file.getName().replace("_", ":");

                    // contains is used rather than endsWith, so a name holding ".m4a" anywhere
                    // counts, and replace removes every occurrence.
                    if (filename.contains(".m4a")) {
                        voiceNoteTopicNames.add(filename.replace(".m4a", ""));
                    }
                }
            }
        }

        ArrayList<Item> voiceNoteItems = new ArrayList<>();
        // Make an items list of all the found notes
        if (voiceNoteTopicNames.size() > 0) {
            for (String topicTitle : voiceNoteTopicNames) {
                Topic topic = findTopic(context, repositoryProvider, topicTitle);
                if (topic != null) {
                    Item item = new Item();
                    item.Name = topic.getTopicTitle();
                    item.TargetId = topic.getTargetId();
                    voiceNoteItems.add(item);
                }
            }
        }

        return voiceNoteItems;
    }

    /**
     * Copies the title and TargetId of each stored favorite into a new Item, skipping entries
     * whose TargetId is null. Returns an empty list when no favorites are stored.
     */
    public static ArrayList<Item> getFavoriteItems(Context context) {
        HistoryItem[] favoriteTopics = AppPreferences.getFavoriteTopics();

        ArrayList<Item> favoriteItems = new ArrayList<>();
        // Make an items list of all the favorites
        if (favoriteTopics != null && favoriteTopics.length > 0) {
            for (HistoryItem topic : favoriteTopics) {
                if (topic.getTargetId() != null) {
                    Item item = new Item();
                    item.Name = topic.getTopicTitle();
                    item.TargetId = topic.getTargetId();
                    favoriteItems.add(item);
                }
            }
        }

        return favoriteItems;
    }

    /**
     * Same folder scan and title recovery as getVoiceNoteItems, but for ".txt" files, so a topic
     * with both a text and a voice note appears in each list.
     */
    public static ArrayList<Item> getTextNoteItems(Context context, RepositoryProvider repositoryProvider) {
        String path = StoragePaths.getNotesPath(context, context.getResources().getString(R.string.productUUID));

        File folder = new File(path);
        List<String> textNoteTopicNames = new ArrayList<>();

        // get list of all notes
        if (folder.exists()) {
            File[] fileList = folder.listFiles();

            for (File file : fileList) {
                if (!file.isDirectory()) {
                    String filename = file.getName().replace("_", ":");

                    if (filename.contains(".txt")) {
                        textNoteTopicNames.add(filename.replace(".txt", ""));
                    }
                }
            }
        }

        ArrayList<Item> textNoteItems = new ArrayList<>();
        // Make an items list of all the found notes
        if (textNoteTopicNames.size() > 0) {
            for (String topicTitle : textNoteTopicNames) {
                Topic topic = findTopic(context, repositoryProvider, topicTitle);
                if (topic != null) {
                    Item item = new Item();
                    item.Name = topic.getTopicTitle();
                    item.TargetId = topic.getTargetId();
                    textNoteItems.add(item);
                }
            }
        }

        return textNoteItems;
    }

    /**
     * Rebuilds the whole item list on each call in a fixed group order: Favorites, Notes, Voice
     * Notes, then Recent Topics History, skipping any source with nothing stored or found. The
     * result replaces the items of the given hierarchicalList, which is then returned. filter must
     * not be null. The empty string adds every group unfiltered, even a group whose children all
     * failed to resolve and is left empty.
     */
    public static HierarchicalList buildHierarchicalList(Context context,
                                                         RepositoryProvider repositoryProvider,
                                                         HierarchicalList hierarchicalList,
                                                         String filter) {
        HistoryItem[] favoriteTopics =
                AppPreferences.getFavoriteTopics();
        HistoryItem[] recentTopics =
                AppPreferences.getHistoryItems();

        String path = StoragePaths.getNotesPath(context, context.getResources().getString(R.string.productUUID));

        File folder = new File(path);
        List<String> textNoteTopicNames = new ArrayList<>();
        List<String> voicenoteTopicNames = new ArrayList<>();

        // get list notes from the saved notes folder
        if (folder.exists()) {
            File[] fileList = folder.listFiles();

            // One pass over the folder fills both note lists; a name containing both extensions
            // would land in both.
            for (File file : fileList) {
                if (!file.isDirectory()) {
                    String filename = file.getName().replace("_", ":");

                    if (filename.contains(".txt")) {
                        textNoteTopicNames.add(filename.replace(".txt", ""));
                    }
                    if (filename.contains(".m4a")) {
                        voicenoteTopicNames.add(filename.replace(".m4a", ""));
                    }
                }
            }
        }

        List<Item> filteredItems = new ArrayList<>();

        // Make an items list of all the favorites
        if (favoriteTopics != null && favoriteTopics.length > 0) {
            Item group = new Item();
            group.Name = "Favorites";
            List<Item> groupChildItems = new ArrayList<Item>();
            for (HistoryItem topic : favoriteTopics) {
                if (topic.getTargetId() != null) {
                    Item childItem = new Item();
                    childItem.Name = topic.getTopicTitle();
                    childItem.TargetId = topic.getTargetId();
                    groupChildItems.add(childItem);
                }
            }
            group.items = groupChildItems;

            // Filtering runs per group after its children are built, so filterItems decides
            // whether the group is kept whole, trimmed or dropped.
            if (filter.equals("")) {
                // no filter for favorites
                filteredItems.add(group);
            } else {
                filterItems(filteredItems, group, filter);
            }

        }
        // Make an items list of all the text notes
        if (textNoteTopicNames.size() > 0) {
            Item group = new Item();
            group.Name = "Notes";
            List<Item> groupChildItems = new ArrayList<Item>();
            for (String topicTitle : textNoteTopicNames) {
                // findTopic does one repository lookup for each note file, so this loop's cost
                // grows with the number of notes.
                Topic topic = findTopic(context, repositoryProvider, topicTitle);
                if (topic != null) {
                    Item childItem = new Item();
                    childItem.Name = topic.getTopicTitle();
                    childItem.TargetId = topic.getTargetId();
                    groupChildItems.add(childItem);
                }
            }
            group.items = groupChildItems;
            if (filter.equals("")) {
                filteredItems.add(group);
            } else {
                filterItems(filteredItems, group, filter);
            }
        }
        // Make an items list of all the voice notes
        if (voicenoteTopicNames.size() > 0) {
            Item group = new Item();
            group.Name = "Voice Notes";
            List<Item> groupChildItems = new ArrayList<Item>();
            for (String topicTitle : voicenoteTopicNames) {
                Topic topic = findTopic(context, repositoryProvider, topicTitle);
                if (topic != null) {
                    Item childItem = new Item();
                    childItem.Name = topic.getTopicTitle();
                    childItem.TargetId = topic.getTargetId();
                    groupChildItems.add(childItem);
                }
            }
            group.items = groupChildItems;
            if (filter.equals("")) {
                filteredItems.add(group);
            } else {
                filterItems(filteredItems, group, filter);
            }
        }
        // Make an items list of all recent topics from history
        if (recentTopics != null && recentTopics.length > 0) {
            Item group = new Item();
            group.Name = "Recent Topics History";
            List<Item> groupChildItems = new ArrayList<Item>();
            for (HistoryItem topic : recentTopics) {
                // History entries without a TargetId are skipped, as favorites are above.
                if (topic.getTargetId() != null) {
                    Item childItem = new Item();
                    childItem.Name = topic.getTopicTitle();
                    childItem.TargetId = topic.getTargetId();
                    groupChildItems.add(childItem);
                }
            }
            group.items = groupChildItems;
            if (filter.equals("")) {
                filteredItems.add(group);
            } else {
                filterItems(filteredItems, group, filter);
            }
        }
        hierarchicalList.setItems(filteredItems);
        return hierarchicalList;
    }
}
