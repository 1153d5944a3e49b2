/*
 * Shows a tabbed list of favorites, text notes and voice notes built by ItemListBuilder, and opens
 * a chosen item as a TopicFragment in the shared fragment container. The host is captured in
 * onAttach; if it implements RepositoryProvider, its TitleManagerClient turns an item's TargetId
 * into a Topic under the purchased or sample edition key. Each tab selection rebuilds the list and
 * its adapter. A tap goes through openItem, which logs an analytics event before the transaction
 * replaces this fragment and adds it to the back stack.
 */
package com.telbeza.lonestar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.navigation.NavigationBarView;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.adapters.ItemListAdapter;
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager;
import com.telbeza.lonestar.binding.FavouritesNotesBinding;
import com.telbeza.lonestar.callback.TitleManagerClient;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.ItemListBuilder;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the user's favorite topics, text notes and voice notes, one tab each;
 * an item opens its topic.
 */
public class FavouritesNotesFragment extends BaseFragment {

    /**
     * Tag of this fragment's log lines.
     */
    private final String logTag = FavouritesNotesFragment.class.getSimpleName();
    private FavouritesNotesBinding binding;
    /**
     * Set in onAttach, before onCreateView uses it for the layout manager, the list builders and
     * the adapter.
     */
    private Context hostContext;
    /**
     * Stays null when the host does not implement RepositoryProvider; the note builders then get
     * null, and getTopic finds no topic, so a tap shows the not-available toast.
     */
    private RepositoryProvider titleHost;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        hostContext = context;
        if (context instanceof RepositoryProvider) {
            titleHost = (RepositoryProvider) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Released in onDestroyView, so binding is only valid while the view exists.
        binding = FavouritesNotesBinding.inflate(inflater, container, false);

        setupToolbar();

        binding.favouritesNotesList.setLayoutManager(new LinearLayoutManager(hostContext, LinearLayoutManager.VERTICAL, false));

        // One tab each for favorites, text notes and voice notes
        Menu menu = binding.bottomNavigation.getMenu();
        // The order values 0, 1 and 2 fix the tab order, and the ids are the ones showTab
        // compares.
        menu.add(Menu.NONE, R.id.action_bookmark, 0, R.string.tab_favourites)
                .setIcon(R.drawable.ic_baseline_star_24px);
        menu.add(Menu.NONE, R.id.action_notes, 1, R.string.tab_text_notes)
                .setIcon(R.drawable.menu_notes_solid);
        menu.add(Menu.NONE, R.id.action_audio_notes, 2, R.string.tab_voice_notes)
                .setIcon(R.drawable.menu_voice_notes_solid);
        binding.bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                // Returning true marks the tapped tab as selected.
                return true;
            }
        });
        // The first tab (favorites) is the selected one
        showTab(R.id.action_bookmark);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references when the view is gone, while the fragment itself may stay on
        // the back stack.
        binding = null;
    }

    private void setupToolbar() {
        androidx.appcompat.widget.Toolbar toolbar = binding.universalToolbar.toolbar;
        toolbar.setTitle(getResources().getString(R.string.favourites_notes_title));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack, returning to the previous fragment.
                getParentFragmentManager().popBackStack();
            }
        });
    }

    // Lists the items of a tab, or the empty message if it has none
    private void showTab(int tabId) {
        ArrayList<Item> items;
        // Any id other than the two note tabs, action_bookmark included, shows favorites.
        if (tabId == R.id.action_notes) {
            items = ItemListBuilder.getTextNoteItems(hostContext, titleHost);
        } else if (tabId == R.id.action_audio_notes) {
            items = ItemListBuilder.getVoiceNoteItems(hostContext, titleHost);
        } else {
            items = ItemListBuilder.getFavoriteItems(hostContext);
        }

        if (items.isEmpty()) {
            binding.favouritesNotesList.setVisibility(View.GONE);
            // All three tabs use the same empty message.
            binding.noTopicsToDisplay.setText(getResources().getString(R.string.message_no_history));
            binding.noTopicsToDisplay.setVisibility(View.VISIBLE);
        } else {
            binding.noTopicsToDisplay.setVisibility(View.GONE);
            binding.favouritesNotesList.setVisibility(View.VISIBLE);
        }
        // The adapter is replaced even for an empty tab, so rows of the previous tab do not
        // remain.
        binding.favouritesNotesList.setAdapter(new ItemListAdapter(hostContext, items,
                new ItemListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Item item) {
                        openItem(item);
                    }
                }));
    }

    private void openItem(Item item) {
        // An item without a TargetId, or one the repository cannot resolve, ends in the toast
        // below.
        Topic topic = (item.TargetId != null) ? getTopic(item.TargetId) : null;
        if (topic != null) {
            // The item's own name is preferred; the topic's title is used only when the item has
            // none.
            String topicTitle = item.Name != null ? item.Name : topic.getTopicTitle();
            // Every topic opened from this screen is logged with the type UnlockedTopic.
            trackTopicView(topicTitle, "UnlockedTopic");
            Log.i(logTag, "topicUrl :: " + topic.getTopicUrl());
            Log.i(logTag, "targetId :: " + item.TargetId);
            openTopic(item.Anchor, topic.getTopicUrl(), topicTitle, item.TargetId);
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_topic_not_available),
                    Toast.LENGTH_LONG).show();
        }
    }

    private Topic getTopic(String targetId) {
        Topic topic = null;
        TitleManagerClient titleManager = (titleHost != null) ? titleHost.getRepository() : null;
        String userKey = AppPreferences.getSkyscapeCustomerId();
        String productKey = getResources().getString(R.string.product_key_name);
        if (titleManager != null) {
            Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
            // With no access and no current title there is no edition to build a key from, so no
            // topic is looked up.
            if (!isPurchased && BaseActivity.currentTitle == null) {
                return null;
            }
            // For product key P, a purchased edition E gives the key P.E, and a title sample S
            // without access gives P.S.
            topic = titleManager.getTopicByKey(userKey, (isPurchased) ? productKey + "." + AppPreferences.getPurchasedEdition() :
                    productKey + "." + BaseActivity.currentTitle.getSample(), targetId, isPurchased);
        }
        // Also null when the host supplied no repository.
        return topic;
    }

    private void openTopic(String anchor, String topicUrl, String topicTitle, String targetId) {
        TopicFragment topicFragment = TopicFragment.newInstance(topicUrl, topicTitle, anchor, targetId, false, false);
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        // Replacing and adding to the back stack, both under the class simple name, lets back
        // return to this list.
        transaction.replace(R.id.fragment_container, topicFragment, TopicFragment.class.getSimpleName()).addToBackStack(TopicFragment.class.getSimpleName());
        transaction.commit();
    }

    private void trackTopicView(String topicTitle, String topicType) {
        // The event is logged as Viewed_Topic with the keys TopicName and TopicType.
        Map<String, String> topicview = new HashMap<>();
        topicview.put("TopicName", topicTitle);
        topicview.put("TopicType", topicType);
        FirebaseAnalyticsManager.getInstance().logEvent("Viewed_Topic", topicview);
    }
}
