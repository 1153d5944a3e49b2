/*
 * Shows the current title's index (a table of contents or another named list) as an expandable
 * list, and turns taps on its entries into topic navigation or purchase prompts. onCreateView
 * wires the views and listeners, then reloadList fetches every index for the title from the host's
 * RepositoryProvider and calls loadList. loadList fills hierarchicalList either synchronously
 * through ItemListBuilder or asynchronously through Parser callbacks, and both paths end in
 * onItemsLoaded, which copies the entries into the shared items list that all click handlers index
 * into. Search text is debounced by a one-second Timer whose task posts loadList back through the
 * Handler.
 */
package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.RegistrationVoucher;
import com.telbeza.lonestar.activities.SelectIndexActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.adapters.IndexExpandableAdapter;
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager;
import com.telbeza.lonestar.binding.HierarchicalListBinding;
import com.telbeza.lonestar.binding.PopupIndexBinding;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.helpers.ItemListBuilder;
import com.telbeza.lonestar.helpers.MediaCallback;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.callback.TitleManagerClient;
import com.telbeza.lonestar.catalog.CatalogItems;
import com.telbeza.lonestar.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HierarchicalListFragment extends BaseFragment {
    private static final String logTag = HierarchicalListFragment.class.getSimpleName();
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment; the
     * search TimerTask posts through it so that loadList and the view updates do not run on the
     * Timer's own thread.
     */
    private final Handler handler = new Handler();
    /**
     * Replaced on every keystroke so that only the most recent schedule is still pending; it is
     * cancelled in onPause and after the posted search runs.
     */
    private Timer searchTimer;
    private TimerTask searchTimerTask;
    private Runnable searchRunnable;

    private RepositoryProvider repository;
    /**
     * Mirrors hierarchicalList.getItems() after each load; every group, child and popup click
     * looks its entry up here by position, so it must match what the adapter shows.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * The index currently displayed. It comes from the arguments, then loadList or
     * searchHierarchicalList replace it, and selectIndex or a purchase result switch it to another
     * entry of hierarchicalLists.
     */
    private HierarchicalList hierarchicalList;
    /**
     * Every index the title offers for the current access level; filled by reloadList and by the
     * purchase result path, and searched by selectIndex.
     */
    private List<HierarchicalList> hierarchicalLists;
    private IndexExpandableAdapter adapter;
    private FirebaseAnalyticsManager analytics;
    private Context context;
    /**
     * Position of the last expanded group, or -1 before any expansion; the expand listener uses it
     * to keep only one group open.
     */
    private int expandedGroupIndex = -1;
    private LinearLayout searchContainer;
    private EditText searchInput;
    private ProgressBar progressBar;
    private ExpandableListView expandableListView;
    private TextView emptyView;
    private boolean hasArguments;
    /**
     * One-shot flag: onItemsLoaded expands the first group once and then clears it.
     */
    private boolean showSampleTopics;
    private boolean showSearch;
    private boolean popupShowing;
    /**
     * Ensures the first topic is opened automatically only on the first successful item load, not
     * on later searches or reloads.
     */
    private boolean initialTopicOpened = false;
    /**
     * Seeded from the stored tap count in onCreateView, raised by each direct purchase prompt, and
     * written back in onPause.
     */
    private int purchasePromptCount;
    private View popupContentView;
    private PopupWindow popupWindow;
    private TextView popupTitle, emptyMessage;
    private RelativeLayout popupBackdrop;
    private ListView popupListView;
    /**
     * Set by newInstance and, after the system recreates the fragment, again by onAttach when the
     * host implements MediaCallback; all topic opening and closing goes through it.
     */
    private MediaCallback navigationListener;
    private HierarchicalListBinding binding;
    private Toolbar toolbar;
    private Parser parser;

    // Check if we should offer voucher instead of purchase
    private boolean shouldOfferVoucher() {
        // All three conditions must hold. For example, a tap count of 3, customer id "anonymous"
        // and 30 voucher days gives true, while a tap count of 2 or any non-anonymous id gives
        // false.
        int tapCount = AppPreferences.getPurchaseContentTapCount();
        String customerId = AppPreferences.getSkyscapeCustomerId();
        int defaultVoucherDays = AppPreferences.getDefaultVoucherDays();

        return tapCount >= 3 && customerId.equals("anonymous") && defaultVoucherDays > 0;
    }

    /**
     * Hides the keyboard before collapsing the search row, and also hides the empty-result message
     * so it does not linger over a restored list.
     */
    private void hideSearch() {
        hideKeyboard();
        searchContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new Parser and replaces the field, so loadList can interrupt only the
     * most recent one. Both callbacks route their catalog through loadItems, which moves onto the
     * UI thread before touching hierarchicalList and the adapter.
     */
    private void createParser() {
        parser = new Parser() {
            private void loadItems(CatalogItems catalog) {
                try {
                    // If the fragment has been detached, getActivity() is null and the resulting
                    // exception is caught and logged instead of crashing the parser callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Item> items = catalog.items;
                            hierarchicalList.setItems(items);
                            Log.i(logTag, "" + hierarchicalList.getItems().size());
                            onItemsLoaded();
                        }
                    });
                } catch (Exception e) {
                    Log.e(logTag, "" + e);
                }
            }

            @Override
            public void onPartialComplete(Parser parser, CatalogItems catalogItems) {
                Log.i("Parser", "onPartialComplete");
                DialogUtils.showProgress(getActivity(), null, false);
                loadItems(catalogItems);
            }

            @Override
            public void onComplete(Parser parser, CatalogItems items) {
                Log.i("Parser", "onComplete");
                loadItems(items);
                hideProgress();
                updateEmptyState();
            }
        };
    }

    private void hideProgress() {
        try {
            // Progress can be hidden from parser callbacks, so the visibility change is moved onto
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Builds the product key as the product key name plus "." plus an edition: the purchased
     * edition when the user has any access, otherwise the current title's sample. Returns null
     * when the lookup finds nothing or throws, and callers treat null as a locked or unavailable
     * topic.
     */
    private Topic fetchTopic(final String targetId) {
        String customerId = AppPreferences.getSkyscapeCustomerId();

        String productKey = getResources().getString(R.string.product_key_name);
        TitleManagerClient titleManager = repository.getRepository();
        Topic topic = null;

        try {
            Boolean hasAccess = AppUtils.getInstance(getActivity()).hasAnyAccess();
            String isbn = hasAccess ? AppPreferences.getPurchasedEdition() : BaseActivity.currentTitle.getSample();
            topic = titleManager.getTopicByKey(customerId, productKey + "." + isbn, targetId, hasAccess);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return topic;
    }

    /**
     * Focus is cleared even when no view held focus, so a later showKeyboard sees no focused view
     * and does nothing until focus is requested again.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        searchInput.clearFocus();
    }

    /**
     * Opens the first openable topic at or after index, used for the automatic first topic. In a
     * "hierarchical" index it takes the first child of the group and stops if that group has no
     * children. Otherwise it takes the entry itself or its first child. Locked entries and entries
     * targeting a .json sub-list are skipped by recursing to index + 1, and the recursion ends
     * once index passes items.size() because parent stays null. Example: items [locked A, B] opens
     * B through openTopicAt(1).
     */
    private void openTopicAt(int index) {
        Item parent = null;
        if (hierarchicalList.getType().equals("hierarchical")) {
            if ((items.size() > 0) && index < items.size() && (items.get(index).items.size() > 0)) {
                parent = items.get(index);
                parent = parent.items.get(0);
            }
        } else if (items.size() > 0 && index < items.size()) {
            parent = items.get(index);
            if (parent != null && parent.items != null && !parent.items.isEmpty()) {
                parent = parent.items.get(0);
            }
        }

        if (parent != null) {
            String targetId = parent.TargetId;
            String anchor = parent.Anchor;
            String locked = parent.Locked;
            boolean downloadRunning = com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning();

            if (!(locked != null && locked.equals("true")) && !(targetId != null && targetId.endsWith("json"))) {
                final Topic topic = fetchTopic(targetId);
                // A null targetId does nothing; a target whose topic cannot be fetched is treated
                // as locked, unless a title download is running, in which case only a toast is
                // shown.
                if (targetId == null || topic == null) {
                    if (targetId != null) {
                        if (!downloadRunning) {
                            trackPurchaseOpened();
                            trackTopicViewed(parent.Name, "LockedTopic");
                            showPurchaseOrVoucher();
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    final String url = topic.getTopicUrl();
                    String topicTitle = topic.getTopicTitle();
                    trackTopicViewed(topicTitle, "UnlockedTopic");
                    // The automatic first topic uses onMediaStart, while tap handlers use
                    // onMediaUpdate.
                    navigationListener.onMediaStart(anchor, url, topicTitle, targetId, false, false);
                }

            } else {
                // If there is a next topic (e.g. it is not the last topic), then open the next
                // topic
                openTopicAt(index + 1);
            }
        }
    }

    /**
     * Once shouldOfferVoucher holds, a two-button dialog offers account creation; choosing "No"
     * still leads to the purchase screen. Only the direct purchase path raises
     * purchasePromptCount, so a voucher offer does not add to the stored tap count.
     */
    private void showPurchaseOrVoucher() {
        hideKeyboard();
        if (shouldOfferVoucher()) {
            int voucherDays = AppPreferences.getDefaultVoucherDays();
            String message = "Create an account to access FULL content for " + voucherDays + " days.";
            DialogInterface.OnClickListener voucherClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    final Intent intent = new Intent(getActivity(), RegistrationVoucher.class);
                    intent.putExtra("isVoucherRedeemAttempted", true);
                    intent.putExtra("From Login", false);
                    // Started from the host activity rather than the fragment, so the activity's
                    // onActivityResult receives the result for this request code.
                    getActivity().startActivityForResult(intent, 7);
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener purchaseClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                    intent.putExtra("show_carousel", false);
                    // Also started on the activity, so the view_sample_topics result handled for
                    // request code 2 in this fragment's onActivityResult depends on the host
                    // forwarding it.
                    getActivity().startActivityForResult(intent, 2);
                    dialog.dismiss();

                }
            };
            DialogUtils.createTwoButtonDialog(getActivity(), getResources().getString(R.string.app_name), message, "Create Account", voucherClickListener, "No", purchaseClickListener).show();
        } else {
            purchasePromptCount++;
            final Intent intent = new Intent(getActivity(), PurchaseActivity.class);
            intent.putExtra("show_carousel", false);
            getActivity().startActivityForResult(intent, 2);

        }
    }

    /**
     * Requires a repository, a TitleManagerClient and a current title, and silently does nothing
     * if any is missing. It refreshes hierarchicalLists, titles the toolbar from hierarchicalList,
     * and reloads with an empty query, so hierarchicalList and the toolbar must already be set up.
     */
    private void reloadList() {
        String productKey = getResources().getString(R.string.product_key_name);
        String customerId = AppPreferences.getSkyscapeCustomerId();

        if (repository != null) {
            TitleManagerClient titleManager = repository.getRepository();
            if (titleManager != null) {
                Boolean hasAccess = AppUtils.getInstance(getActivity()).hasAnyAccess();
                if (BaseActivity.currentTitle != null) {
                    String isbn = hasAccess ? AppPreferences.getPurchasedEdition() : BaseActivity.currentTitle.getSample();
                    hierarchicalLists = titleManager.getHierarchicalLists(customerId, productKey + "." + isbn, hasAccess);
                    Log.i(logTag, "Load Data List Size :" + hierarchicalLists.size());
                    String title = hierarchicalList.getDisplayName();
                    toolbar.setTitle(title);
                    loadList("");

                }
            }
        }
    }

    /**
     * The listener is stored directly on the instance, not in the arguments Bundle, so it does not
     * survive recreation; onAttach restores it from the host in that case.
     */
    public static HierarchicalListFragment newInstance(final HierarchicalList hierarchicalList, final boolean showSampleTopics, boolean showSearch, MediaCallback navigationListener) {
        final Bundle arguments = new Bundle();
        arguments.putParcelable("hierarchicallist", hierarchicalList);
        arguments.putBoolean("view_sample_topics", showSampleTopics);
        arguments.putBoolean("show_search", showSearch);

        final HierarchicalListFragment topicListFragment = new HierarchicalListFragment();
        topicListFragment.navigationListener = navigationListener;
        topicListFragment.setArguments(arguments);

        return topicListFragment;
    }

    /**
     * A child whose target ends in "json" is itself an index file. It opens as a new flat
     * HierarchicalListFragment that replaces the current one in topiclist_fragment and goes on the
     * back stack, so Back returns to this list. The host must be a SplitScreenActivity for the
     * listener cast.
     */
    private void openSubList(String fileName, String displayName) {
        HierarchicalList hList = new HierarchicalList();
        hList.setDisplayName(displayName);
        hList.setFileName(fileName);
        hList.setType("flat");
        HierarchicalListFragment hierarchicalListFragment = newInstance(hList, false, false, (SplitScreenActivity) getActivity());
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.topiclist_fragment, hierarchicalListFragment, "Second Instance");
        transaction.addToBackStack(HierarchicalListFragment.class.getSimpleName());
        transaction.commit();

    }

    /**
     * The query filters the current index, and an empty string loads it in full. The edition part
     * of the key follows the same access rule as fetchTopic, and it stays null when there is no
     * access and no current title.
     */
    private void loadList(String query) {
        String customerId = AppPreferences.getSkyscapeCustomerId();
        String productKey = getResources().getString(R.string.product_key_name);
        TitleManagerClient titleManager = repository.getRepository();
        if (titleManager != null) {
            String productKeyWithIsbn = null;
            boolean hasAccess = AppUtils.getInstance(getActivity()).hasAnyAccess();
            if (hasAccess) {
                String isbn = AppPreferences.getPurchasedEdition();
                productKeyWithIsbn = productKey + "." + isbn;
            } else if (BaseActivity.currentTitle != null) {
                String isbn = BaseActivity.currentTitle.getSample();
                productKeyWithIsbn = productKey + "." + isbn;
            }
            // Only one parse may feed the list: a still-running parser from an earlier query is
            // interrupted before a new one is created.
            if (parser != null && parser.isAlive()) {
                parser.interrupt();
                Log.i(logTag, "Interrupted");
            }


            // The favourites index is built synchronously by ItemListBuilder, so onItemsLoaded
            // runs here before the adapter below is created and the new adapter starts with the
            // fresh items.
            if ("Favorites & Notes".equals(hierarchicalList.getDisplayName())) {
                hierarchicalList = ItemListBuilder.buildHierarchicalList(context, repository, hierarchicalList, query);
                hideProgress();
                onItemsLoaded();
                // Show the empty message if there are no items
                if (hierarchicalList.getItems().size() > 0) {
                    if (emptyMessage.getVisibility() != View.GONE)
                        emptyMessage.setVisibility(View.GONE);

                } else {
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptyMessage.setText("No Topics added to Favorites.\n\nNo Notes added for any Topic.");
                }
            } else {
                Log.i(logTag, "Initialize Parser");
                createParser();
                // For other indexes the items arrive later through the parser callbacks; until
                // then the adapter created below shows the previous items list.
                hierarchicalList = titleManager.searchHierarchicalList(customerId, productKeyWithIsbn, hierarchicalList, hasAccess, query, parser);
            }

            // A new adapter is built on every load, including each debounced search, so group
            // expansion state resets with it.
            adapter = new IndexExpandableAdapter(context, items, hierarchicalList.getType(), hierarchicalList.getDisplayName());
            expandableListView.setAdapter(adapter);
        }
    }

    /**
     * Shared end point of both loading paths. It refreshes items and the adapter, then consumes
     * the one-shot actions: opening the first topic, expanding the first group for sample topics,
     * and showing the search bar. If any step throws, the first topic is still opened once.
     */
    private void onItemsLoaded() {
        Log.i(logTag, "Adapter Loaded");
        try {
            items = hierarchicalList.getItems();
            if (adapter != null) {
                adapter.updateItems(items);
            }

            if (!initialTopicOpened) {
                openTopicAt(0);
                // Marks on the activity that a topic is showing; set even when openTopicAt found
                // nothing to open.
                SplitScreenActivity.isTopicVisible = true;
                initialTopicOpened = true;
            }
            if (showSampleTopics) {
                expandableListView.expandGroup(0);
                showSampleTopics = false;
            }
            if (showSearch) {
                showSearchBar();
                showSearch = false;
            }
        } catch (Exception e) {
            if (!initialTopicOpened) {
                openTopicAt(0);
                SplitScreenActivity.isTopicVisible = true;
                initialTopicOpened = true;
            }
        }
    }

    private void trackPurchaseOpened() {
        Map<String, String> params = new HashMap<>();
        params.put("Source", "LockedTopic");
        analytics.logEvent("Opened_Purchase_Screen", params);
    }

    private void trackTopicViewed(String topicName, String topicType) {
        Map<String, String> topicParams = new HashMap<>();
        topicParams.put("TopicName", topicName);
        topicParams.put("TopicType", topicType);
        analytics.logEvent("Viewed_Topic", topicParams);
    }

    /**
     * Must run after the binding is inflated because it takes the search views from it;
     * onCreateView calls it before any list load.
     */
    private void setupListeners() {
        // Search listeners
        searchContainer = binding.searchFrame;
        searchInput = binding.searchText;
        progressBar = binding.searchProgress;

        binding.searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the search also reloads the unfiltered list, because the visible list
                // may still be a filtered result.
                hideSearch();
                loadList("");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    searchTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the Timer's thread, so the actual search is
                            // wrapped in a Runnable and posted to the handler.
                            searchRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (searchInput.getText().length() > 0) {
                                        showProgress();
                                    }
                                    loadList(searchInput.getText().toString().trim());
                                    // Each Timer carries a single task, so cancelling it after the
                                    // search ends its background thread.
                                    searchTimer.cancel();
                                }
                            };

                            handler.post(searchRunnable);
                        }
                    };

                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                    searchTimer = new Timer();
                    searchTimer.schedule(searchTimerTask, 1000);

                    if (searchInput.getText().toString().length() > 0) {
                        int numItems = adapter.getGroupCount();
                        if (numItems > 0) {
                            expandableListView.expandGroup(0);
                        }
                    } else if (searchInput.getText().toString().length() == 0) {
                        for (int i = 0; i < adapter.getGroupCount(); i++)
                            expandableListView.collapseGroup(i);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter runs the search immediately, skipping the one-second wait, and returns
                // true so the key is consumed and no newline is added to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        String query = searchInput.getText().toString().trim();
                        loadList(query);

                        if (query.length() > 0) {
                            int numItems = adapter.getGroupCount();
                            if (numItems > 0) {
                                expandableListView.expandGroup(0);
                            }
                        } else {
                            for (int i = 0; i < adapter.getGroupCount(); i++)
                                expandableListView.collapseGroup(i);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The empty view appears only while a query is typed and the adapter has no groups; for
     * example, query "xyz" with 0 groups hides the list, while an empty query always shows the
     * list even with no groups. It can be called from the parser callback, hence the UI-thread
     * hop.
     */
    private void updateEmptyState() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchInput.getText().toString().length() > 0 && adapter.getGroupCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        expandableListView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context is the host set in onAttach and must be an AppCompatActivity for the support action
     * bar setup; the title is cleared here and set later by reloadList.
     */
    private void setupToolbar() {
        if (context != null) {
            // Set up the Toolbar
            ((AppCompatActivity) this.context).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) this.context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_hide_sidepanel);
                actionBar.setHomeActionContentDescription(R.string.hide_index_list_description);
            } else {
                android.util.Log.i(logTag, "actionBar is null");
            }
        }


        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon and the home menu item both stop media through the listener.
                navigationListener.onMediaStop();
            }
        });
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Setting empty text notifies the TextWatcher, so opening the search bar also schedules a
     * debounced reload of the full list.
     */
    private void showSearchBar() {
        searchContainer.setVisibility(View.VISIBLE);
        searchInput.setText("");
        searchInput.requestFocus();
        searchInput.setFocusable(true);
        showKeyboard();
    }

    private void showProgress() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(true);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * toggleSoftInput only runs when some view currently holds focus, which showSearchBar ensures
     * by requesting focus first.
     */
    private void showKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Home stops media and closes the search. The search item toggles the search bar and reloads
     * the full list when closing it. Index selection first resets the search, then opens
     * SelectIndexActivity, whose choice returns through request code 5.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Handle hamburger icon click
            navigationListener.onMediaStop();
            hideSearch();
            return true;
        }
        if (itemId == R.id.hierarchical_list_action_search) {
            if (searchContainer.isShown()) {
                hideSearch();
                loadList("");
            } else {
                showSearchBar();
                showKeyboard();
            }

            return true;
        }
        if (itemId == R.id.action_index_selection) {
            hideSearch();
            loadList("");

            // The cast needs hierarchicalLists to be an ArrayList for putParcelableArrayListExtra.
            ArrayList<HierarchicalList> indexList = (ArrayList<HierarchicalList>) hierarchicalLists;
            Intent indexSelectionIntent = new Intent(getActivity(), SelectIndexActivity.class);
            indexSelectionIntent.putParcelableArrayListExtra("index_list", indexList);
            startActivityForResult(indexSelectionIntent, 5);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The tap count is saved only while the stored value is below 4. For example, a stored 2 plus
     * two direct prompts saves 4, and from then on later pauses leave it unchanged.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Only store the tap count while it is below 4
        if (AppPreferences.getPurchaseContentTapCount() < 4) {
            AppPreferences.setPurchaseContentTapCount(purchasePromptCount);
        }

        // A pending debounced search must not run while the fragment is paused, so both the posted
        // runnable and the timer are dropped.
        handler.removeCallbacks(searchRunnable);
        if (searchTimer != null) {
            searchTimer.cancel();
        }
    }

    @Override
    public void onServiceDisconnected() {

    }

    public boolean isPopupShowing() {
        return popupShowing;
    }

    /**
     * Also called from the popup's dismiss listener, so it resets the backdrop and the flag
     * whether the popup closed by a tap or by touching outside it.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupBackdrop.setVisibility(View.INVISIBLE);
            popupShowing = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A fragment built through newInstance clears and hides its search when saved; one without
        // arguments keeps the search row visible while a query is still present.
        if (hasArguments && adapter != null) {
            // Clear and close the search when the fragment was created with arguments
            searchInput.setText("");
            searchContainer.setVisibility(View.GONE);
        } else if (!hasArguments && searchInput.getText().length() > 0) {
            // Show the search again if a query is still present
            searchContainer.setVisibility(View.VISIBLE);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onServiceConnected() {
        reloadList();

    }

    public String getFragmentName() {
        return HierarchicalListFragment.class.getSimpleName();
    }

    /**
     * Linear search by display name; the matching position becomes the current index and is saved
     * as the last selection. If no name matches, the loop runs to the end and the last index is
     * selected, for example position 2 out of three lists.
     */
    public void selectIndex(String selectedIndexName) {
        int currentIndex = -1;
        for (HierarchicalList index : hierarchicalLists) {
            currentIndex++;
            if (selectedIndexName.equals(index.getDisplayName())) {
                break;
            }
        }

        hierarchicalList = hierarchicalLists.get(currentIndex);
        AppPreferences.setLastSelectedIndex(currentIndex);

        reloadList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 carries the display name chosen in SelectIndexActivity.
        if (requestCode == 5 && data != null) {
            // The user selected an index from the dialog
            selectIndex(data.getStringExtra("selected_index"));
        }

        // After the purchase screen asks to view sample topics, the index lists are fetched again
        // for the current access level and the entry whose file name is "toc.json" (any case)
        // becomes current. If none matches, hierarchicalList stays as it was. The reload then
        // reaches onItemsLoaded, where showSampleTopics expands the first group.
        if (requestCode == 2 && data != null) {
            showSampleTopics = data.getBooleanExtra("view_sample_topics", false);
            if (showSampleTopics) {
                String customerId = AppPreferences.getSkyscapeCustomerId();
                String productKey = getResources().getString(R.string.product_key_name);
                TitleManagerClient titleManager;
                String productKeyWithIsbn;

                try {
                    Boolean hasAccess = AppUtils.getInstance(getActivity()).hasAnyAccess();
                    String isbn = hasAccess ? AppPreferences.getPurchasedEdition() : BaseActivity.currentTitle.getSample();
                    productKeyWithIsbn = productKey + "." + isbn;
                    titleManager = repository.getRepository();
                    hierarchicalLists = titleManager.getHierarchicalLists(customerId, productKeyWithIsbn, hasAccess);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int currentIndex = -1;
                for (HierarchicalList index : hierarchicalLists) {
                    currentIndex++;
                    if (index.getFileName() != null && index.getFileName().equalsIgnoreCase("toc.json")) {
                        hierarchicalList = hierarchicalLists.get(currentIndex);
                        AppPreferences.setLastSelectedIndex(currentIndex);
                        break;
                    }
                }

                // Reload the table of contents
                reloadList();
            }

        }
    }

    /**
     * Both onAttach variants store the host as context; onCreateView later casts it to
     * RepositoryProvider and setupToolbar to AppCompatActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // a fragment that Android restores (e.g. on rotation) reports to its new host
        if (context instanceof MediaCallback) {
            navigationListener = (MediaCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the system would not invoke onCreateOptionsMenu and
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so the host's items are replaced by this fragment's search and
        // index items; the isAdded check avoids resolving resources while detached.
        if (isAdded()) {
            menu.clear();
            inflater.inflate(R.menu.hierarchicallist_toolbar_menu, menu);

            MenuItem action_index_selection = menu.findItem(R.id.action_index_selection);
            MenuItem hierarchical_list_action_search = menu.findItem(R.id.hierarchical_list_action_search);

            com.telbeza.lonestar.helpers.AppUtils.tintMenuIcon(context, action_index_selection, R.color.Gray50);
            com.telbeza.lonestar.helpers.AppUtils.tintMenuIcon(context, hierarchical_list_action_search, R.color.Gray50);
        }

        super.onCreateOptionsMenu (menu, inflater);

    }

    /**
     * Order matters: views and listeners are set up and the arguments read before reloadList runs
     * last, because loading needs the toolbar, the list view and hierarchicalList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        binding = HierarchicalListBinding.inflate(inflater, container, false);

        // The host activity must implement RepositoryProvider; every load and topic lookup goes
        // through it.
        repository = (RepositoryProvider) context;
        analytics = FirebaseAnalyticsManager.getInstance();

        toolbar = binding.hierarchicalListUniversalToolbar.toolbar;

        setupToolbar();
        expandableListView = binding.listHierarchical;
        emptyView = binding.searchEmptyView;
        popupBackdrop = binding.indexEntryPopupContainer;
        PopupIndexBinding popupIndexBinding = PopupIndexBinding.inflate(inflater);
        popupContentView = popupIndexBinding.getRoot();
        popupTitle = popupIndexBinding.indexEntryText;
        popupListView = popupIndexBinding.indexList;
        emptyMessage = binding.noTopicsToDisplay;
        expandableListView.clearChoices();

        // Keep track of the number of times the user has been prompted to purchase content
        purchasePromptCount = AppPreferences.getPurchaseContentTapCount();

        setupListeners();

        hasArguments = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            hierarchicalList = arguments.getParcelable("hierarchicallist");
            hasArguments = true;
            showSampleTopics = arguments.getBoolean("view_sample_topics");
            showSearch = arguments.getBoolean("show_search");
        }

        popupContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupShowing) {
                    dismissPopup();
                }
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int clickedGroupIndex, long id) {
                if (!hierarchicalList.getType().equals("hierarchical")) {
                    final Item item = items.get(clickedGroupIndex);
                    String targetId = item.TargetId;
                    String anchor = item.Anchor;
                    String locked = item.Locked;
                    boolean downloadRunning = com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning();
                    if (locked != null && locked.equals("true")) {
                        if (downloadRunning) {
                            Toast.makeText(context, context.getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                        } else {
                            trackPurchaseOpened();
                            trackTopicViewed(item.Name, "LockedTopic");
                            showPurchaseOrVoucher();
                        }
                        return false;
                    } else if (targetId == null) {
                        hideKeyboard();
                        // A new PopupWindow is created on each tap, but it reuses the single
                        // content view and popupListView inflated in onCreateView.
                        popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setFocusable(true);
                        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                dismissPopup();
                            }
                        });

                        String title = "Topics for \"" + items.get(clickedGroupIndex).Name + "\"";
                        popupTitle.setText(title);
                        List<Item> subItems = items.get(clickedGroupIndex).items;
                        // The adapter starts empty and is filled below; getView shows each Item's
                        // Name in the text row instead of the default text of the object.
                        final ArrayAdapter<Item> arrayAdapter =
                                new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1,
                                        new ArrayList<Item>()) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View itemView = super.getView(position, convertView, parent);
                                        TextView textView = itemView.findViewById(android.R.id.text1);
                                        Item item = getItem(position);
                                        if (item != null)
                                            textView.setText(item.Name);
                                        return itemView;
                                    }
                                };
                        if (subItems != null && subItems.size() > 0) {
                            arrayAdapter.addAll(subItems);
                            popupListView.setAdapter(arrayAdapter);
                        }

                        // Click listener for each topic item
                        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int subItemIndex, long id) {

                                Item subItem = arrayAdapter.getItem(subItemIndex);
                                if (subItem != null) {
                                    String targetId = subItem.TargetId;

                                    String anchor = subItem.Anchor;
                                    String locked = subItem.Locked;
                                    boolean downloadRunning = com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning();
                                    if ((locked != null && locked.equals("true"))) {
                                        if (downloadRunning) {
                                            Toast.makeText(context, context.getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                                        } else {
                                            trackPurchaseOpened();
                                            trackTopicViewed(subItem.Name, "LockedTopic");
                                            showPurchaseOrVoucher();
                                        }

                                    } else {
                                        final Topic topic = fetchTopic(targetId);
                                        if (targetId == null || topic == null) {
                                            if (targetId != null) {
                                                if (downloadRunning) {
                                                    Toast.makeText(context, context.getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                                                } else {
                                                    trackPurchaseOpened();
                                                    trackTopicViewed(subItem.Name, "LockedTopic");
                                                    showPurchaseOrVoucher();
                                                }

                                            }
                                        } else {
                                            final String url = topic.getTopicUrl();
                                            String topicTitle = topic.getTopicTitle();
                                            trackTopicViewed(topicTitle, "UnlockedTopic");
                                            hideKeyboard();
                                            navigationListener.onMediaUpdate(anchor, url, topicTitle, targetId, false, false);

                                        }

                                    }
                                    dismissPopup();
                                }
                            }
                        });

                        // The same tap toggles the popup: if it is already marked as showing, this
                        // tap closes it instead.
                        if (!popupShowing) {
                            popupBackdrop.setVisibility(View.VISIBLE);
                            popupWindow.showAtLocation(popupContentView, Gravity.CENTER_HORIZONTAL, 0, -40);
                            popupShowing = true;
                        } else {
                            dismissPopup();
                        }

                    } else {
                        final Topic topic = fetchTopic(targetId);
                        if (topic != null) {
                            String topicUrl = topic.getTopicUrl();
                            String topicTitle = topic.getTopicTitle();
                            trackTopicViewed(topicTitle, "UnlockedTopic");

                            navigationListener.onMediaUpdate(anchor, topicUrl, topicTitle, targetId, false, false);
                        } else {
                            if (downloadRunning) {
                                Toast.makeText(context, context.getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                            } else {
                                trackPurchaseOpened();
                                trackTopicViewed(item.Name, "LockedTopic");
                                showPurchaseOrVoucher();
                            }
                        }

                    }
                }
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (expandedGroupIndex != -1 && groupPosition != expandedGroupIndex) {
                    expandableListView.collapseGroup(expandedGroupIndex);
                }
                expandedGroupIndex = groupPosition;
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupIndex, int childIndex, long id) {
                // Children are looked up in items by group and child position, so items must match
                // what the adapter displays.
                Item item = items.get(groupIndex);
                final Item child = item.items.get(childIndex);
                String targetId = child.TargetId;
                String anchor = child.Anchor;
                String locked = child.Locked;
                boolean downloadRunning = com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning();

                if ((locked != null && locked.equals("true"))) {
                    if (downloadRunning) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                    } else {
                        trackPurchaseOpened();
                        trackTopicViewed(child.Name, "LockedTopic");
                        showPurchaseOrVoucher();
                    }

                } else if (targetId != null && targetId.endsWith("json")) {
                    String displayName = child.Name;
                    openSubList(targetId, displayName);
                } else {
                    final Topic topic = fetchTopic(targetId);
                    if (targetId == null || topic == null) {
                        if (targetId != null) {
                            if (downloadRunning) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                            } else {
                                trackPurchaseOpened();
                                trackTopicViewed(child.Name, "LockedTopic");
                                showPurchaseOrVoucher();
                            }

                        }
                    } else {
                        final String url = topic.getTopicUrl();
                        String topicTitle = topic.getTopicTitle();
                        trackTopicViewed(topicTitle, "UnlockedTopic");
                        hideKeyboard();

                        // The two flags tell the listener whether the child belongs to a group
                        // named exactly "Notes" or "Voice Notes".
                        navigationListener.onMediaUpdate(anchor, url, topicTitle, targetId, items.get(groupIndex).Name.equals("Notes"), items.get(groupIndex).Name.equals("Voice Notes"));

                    }

                }
                return false;
            }
        });

        // Load the table of contents
        reloadList();

        return binding.getRoot();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any posted search and stops a parser that is still running, so neither calls back
        // into the destroyed fragment; the binding is released last.
        handler.removeCallbacks(searchRunnable);
        if (parser != null && !parser.isInterrupted()) {
            parser.interrupt();
        }
        binding = null;
    }

}
