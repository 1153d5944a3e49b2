/*
 * Drives a home screen that shows the current title's cover, header details, download progress and
 * a list of content indexes, and routes taps to topic, search, favourites, purchase and web
 * screens. The host activity supplies the repository client through RepositoryProvider and the
 * drawer through DrawerOpener, and it calls back into the download, extraction and service
 * methods, which refresh the cached views. Nearly every action first refuses to run while a title
 * download is in progress, then checks whether an index of content is present before it opens
 * anything. Content lookups build an edition key from the product key plus either the purchased
 * edition or the sample edition, chosen by whether the user has any access. onCreateView must run
 * before the callbacks and onResume, because it caches the views and the purchase button that they
 * use.
 */
package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.DrawerOpener;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.activities.WebViewActivity;
import com.telbeza.lonestar.adapters.HierarchicalListAdapter;
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager;
import com.telbeza.lonestar.binding.BottomToolbarBinding;
import com.telbeza.lonestar.binding.HomeScreenBinding;
import com.telbeza.lonestar.binding.HomeToolbarBinding;
import com.telbeza.lonestar.binding.PopupIndexBinding;
import com.telbeza.lonestar.binding.PopupInfoBinding;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.callback.TitleManagerClient;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.helpers.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Two popups share one dim overlay. Each popup has a showing flag that is set when it opens and
 * cleared by its dismiss method, and the overlay is hidden whenever either popup is dismissed.
 */
public class HomeFragment extends BaseFragment {

    private String logTag = HomeFragment.class.getSimpleName();
    /**
     * Set only when the attached host implements DrawerOpener, and stays null otherwise; the
     * galaxy and forward buttons call it to open the drawer.
     */
    private DrawerOpener drawerHost;
    /**
     * The attached host. It is cast to HomeActivity when the purchase screen starts and when the
     * service connects, and it is passed to the content-index checks.
     */
    private Context hostContext;
    /**
     * The hosting activity, cast in onCreateView. Its getRepository may return null, so callers
     * check the client for null before they use it.
     */
    private RepositoryProvider titleHost;
    /**
     * Snapshot of the history, taken when the history card is tapped. The item click listener
     * indexes into it by list position, so it must stay aligned with the titles array given to the
     * adapter.
     */
    private HistoryItem[] historyItems;
    /**
     * Kept from onDownloadPaused so that onDownloadResumed can close it if it is still on screen.
     */
    private androidx.appcompat.app.AlertDialog downloadPausedDialog;
    private HomeScreenBinding binding;
    private ImageView coverImage;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageButton purchaseButton;
    private FirebaseAnalyticsManager analytics;
    private HierarchicalListAdapter indexAdapter;
    private RecyclerView indexRecycler;
    private TextView indicesLoadingView;
    /**
     * The latest hierarchical lists for the current edition key. It is reloaded by loadIndexList,
     * by the search button and by the sample-topics result, and it is handed to the index adapter.
     */
    private List<HierarchicalList> indexList;
    /**
     * Cover fetched in onDataLoaded. It is reset to null on each call and stays null when there is
     * no client or no cover.
     */
    private Bitmap logoBitmap;
    private View topPopupBackdrop;
    private ImageView headerImage;
    private TextView editionNameView;
    private TextView authorView;
    private TextView versionView;
    private View historyPopupView;
    private TextView historyHeader;
    private ListView historyList;
    private PopupWindow topPopup;
    /**
     * Layout made visible behind either popup. A tap on it closes only the top popup.
     */
    private RelativeLayout dimOverlay;
    private PopupWindow historyPopup;
    private boolean topPopupShowing;
    /**
     * True while the history popup is open. The card tap reads it to close the popup instead of
     * opening a second one.
     */
    private boolean historyPopupShowing;

    public HomeFragment() {
    }


    /**
     * The Activity overload and the Context overload both record the host and the drawer opener.
     * The fields are therefore set whichever overload the platform calls, and repeating the
     * assignment changes nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostContext = activity;
        if (activity instanceof DrawerOpener) {
            drawerHost = (DrawerOpener) activity;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        if (context instanceof DrawerOpener) {
            drawerHost = (DrawerOpener) context;
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The host activity must implement RepositoryProvider; otherwise this cast throws
        // ClassCastException.
        this.titleHost = (RepositoryProvider) getActivity();
        // View binding for the Home Screen
        this.binding = HomeScreenBinding.inflate(inflater, container, false);
        // Analytics
        this.analytics = FirebaseAnalyticsManager.getInstance();
        // Configure toolbars
        setupToolbarButtons();
        // Toolbar setup runs after inflation because it reads the binding. It also stores
        // purchaseButton, which onResume relies on.
        setupMenuButtons();
        // Cache views from binding
        this.coverImage = binding.imgTitleLogo;
        this.progressText = binding.txtDownloaded;
        this.progressBar = binding.progressBarDownload;
        this.indicesLoadingView = binding.indicesListLabel;
        // Hidden until loadIndexList finds an index of content and makes it visible.
        indicesLoadingView.setVisibility(View.GONE);
        this.indexRecycler = binding.indicesList;
        // The popup container from the layout serves as the dim overlay behind the popups.
        this.dimOverlay = binding.popupContainer;
        // Inflate popup views from bindings
        PopupInfoBinding popupInfo = PopupInfoBinding.inflate(inflater);
        // Popup layouts are inflated once here and reused each time a popup window is built around
        // them.
        topPopupBackdrop = popupInfo.getRoot();
        headerImage = popupInfo.titleImage;
        editionNameView = popupInfo.titleText;
        authorView = popupInfo.authorText;
        versionView = popupInfo.appVersionText;
        PopupIndexBinding popupIndex = PopupIndexBinding.inflate(inflater);
        historyPopupView = popupIndex.getRoot();
        historyHeader = popupIndex.indexEntryText;
        historyList = popupIndex.indexList;
        // When the background of the top popup is clicked, dismiss it
        topPopupBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup only when it is marked open, so a stray tap does not reset the
                // overlay.
                if (topPopupShowing) { dismissTopPopup(); }
            }
        });
        // When the background of the history popup is clicked, dismiss it
        historyPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyPopupShowing) { dismissHistoryPopup(); }
            }
        });
        // The history card opens a popup that lists viewed topics, or closes it if it is already
        // open. This needs content present and no download running.
        binding.historyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Handling for when a download is in progress
                if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
                    // A running title download short-circuits this handler with a toast before any
                    // content is touched.
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                }
                // Handling for when no content is available
                else if (!com.telbeza.lonestar.helpers.AppUtils.hasMetaIndex(hostContext)) {
                    // With no index of content, the message depends on connectivity: offline users
                    // are told to connect, and online users are told that there is no history.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet),
                                getResources().getString(R.string.message_connect_internet));
                    } else {
                        DialogUtils.showErrorDialog(getActivity(), "", "No Content History Available");
                    }
                } else { // Show the history popup if there are items
                    // History is read fresh on every tap, so the popup reflects topics viewed
                    // since the last time it opened.
                    historyItems = com.telbeza.lonestar.helpers.AppUtils.getHistory();
                    if (historyItems != null && historyItems.length > 0) {
                        // A new window is built around the same view on each open. The true flag
                        // makes it focusable, and together with outside-touchable it lets taps
                        // outside the window close it.
                        historyPopup = new PopupWindow(historyPopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        historyPopup.setOutsideTouchable(true);
                        historyPopup.setFocusable(true);
                        historyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Any dismissal, including an outside tap, goes through
                        // dismissHistoryPopup so the overlay and the flag are reset together.
                        historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                dismissHistoryPopup();
                            }
                        });
                        historyHeader.setText(getResources().getString(R.string.header_history_popup));
                        // Titles are copied in the same order as historyItems, so a list position
                        // maps back to the same history item.
                        final String[] titles = new String[historyItems.length];
                        for (int i = 0; i < historyItems.length; i++) {
                            titles[i] = historyItems[i].getTopicTitle();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                R.layout.list_item,R.id.txt_item, titles);
                        historyList.setAdapter(adapter);
                        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String targetId = historyItems[position].getTargetId();
                                String anchor = historyItems[position].getAnchor();
                                String topicUrl = historyItems[position].getTopicUrl();
                                String topicTitle = historyItems[position].getTopicTitle();
                                // Items with a target id are resolved through the repository, and
                                // the topic's stored URL replaces the one saved in history. Items
                                // without a target id are treated as paths relative to the local
                                // content folder.
                                if (targetId != null) {
                                    Topic topic = getTopic(targetId);
                                    if (topic != null) {
                                        topicUrl = topic.getTopicUrl();
                                        trackTopicView(topicTitle, "UnlockedTopic");
                                        Log.i(logTag, "anchor :: " + anchor);
                                        Log.i(logTag, "topicUrl :: " + topicUrl);
                                        Log.i(logTag, "topicTitle :: " + topicTitle);
                                        Log.i(logTag, "targetId :: " + targetId);
                                        openTopic(anchor, topicUrl, topicTitle, targetId);
                                    } else {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_topic_not_available),
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    try {
                                        topicUrl = getContentUrl() + topicUrl;
                                        String fileName = topicUrl.replace("file://","");
                                        if (fileName.contains("#")) {
                                            fileName = fileName.substring(0, fileName.indexOf("#"));
                                        }
                                        boolean isTopicAvailable = FileHelper.fileExists(fileName);
                                        if (isTopicAvailable) {
                                            trackTopicView(topicTitle, "UnlockedTopic");
                                            openTopic(anchor, topicUrl, topicTitle, targetId);
                                        } else {
                                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_topic_not_available),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_topic_not_available),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                                // The popup closes after every item tap, whether or not a topic
                                // opened.
                                dismissHistoryPopup();
                            }
                        });
                        // Shown centred horizontally and shifted 40 pixels up from that position.
                        // If the flag says the popup is already open, the tap closes it instead.
                        if (!historyPopupShowing) {
                            dimOverlay.setVisibility(View.VISIBLE);
                            historyPopup.showAtLocation(historyPopupView, Gravity.CENTER_HORIZONTAL, 0, -40);
                            historyPopupShowing = true;
                        } else {
                            dismissHistoryPopup();
                        }
                    } else {
                        // An index of content exists but the history is null or empty, so only a
                        // toast is shown.
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.message_no_history),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Opens an external articles page in WebViewActivity with its bottom toolbar on and its
        // close button off, after logging an analytics event with no parameters.
        binding.favouritesNotesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG)
                            .show();
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    analytics.logEvent("Opened_MedBeats", params);
                    Intent intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("web_view_url",
                            "https://articles.example/?utm_source=LSAND&utm_medium=App&utm_campaign=Content");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("is_bottom_toolbar_enable", true);
                    intent.putExtra("is_close_enable", false);
                    intent.putExtra("from_Medbeats_Card", true);
                    startActivity(intent);
                }
            }
        });
        // Reloads the title and its install state before it decides anything. It then opens the
        // split screen on the remembered index when content exists; with no content, the tap does
        // nothing after the refresh.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
                if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                } else if (com.telbeza.lonestar.helpers.AppUtils.hasMetaIndex(hostContext)) {
                    actionOpenSplitScreen(false, false);
                }
            }
        });
        // When background overlay is clicked, dismiss top popup
        dimOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the top popup is closed here; the history popup relies on its own dismiss
                // listener.
                if (topPopupShowing) {
                    topPopup.dismiss();
                    dimOverlay.setVisibility(View.INVISIBLE);
                    topPopupShowing = false;
                }
            }
        });
        // Fills the index list from whatever the repository holds now. onServiceConnected and
        // onDownloadFinished load it again later.
        loadIndexList();
        // Return root of binding
        return binding.getRoot();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the cart button that its click handler disables, so the button works again
        // after returning from the purchase screen. This depends on onCreateView having set
        // purchaseButton.
        purchaseButton.setEnabled(true);
    }

    /**
     * Does nothing while topPopup is null. Otherwise it closes the popup, hides the shared overlay
     * and clears the flag.
     */
    public void dismissTopPopup() {
        if (topPopup != null) {
            topPopup.dismiss();
            dimOverlay.setVisibility(View.INVISIBLE);
            topPopupShowing = false;
        }
    }


    /**
     * Hides the shared overlay along with the history popup and clears its flag, so the next card
     * tap opens the popup again rather than closing it.
     */
    public void dismissHistoryPopup() {
        if (historyPopup != null) {
            historyPopup.dismiss();
            dimOverlay.setVisibility(View.INVISIBLE);
            historyPopupShowing = false;
        }
    }


    /**
     * Wires the top toolbar. The galaxy button opens the drawer and shows a toast, and the cart
     * button starts the purchase flow.
     */
    private void setupToolbarButtons() {
        HomeToolbarBinding toolbar = binding.homeToolbar;
        ImageButton galaxy = toolbar.galaxy;
        this.purchaseButton = toolbar.imgCart;
        galaxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                } else {
                    // drawerHost is set in onAttach only when the host implements DrawerOpener.
                    drawerHost.openDrawer(view);
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_open_galaxy_apps),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled on tap to block repeated purchase launches until onResume enables it
                // again.
                purchaseButton.setEnabled(false);
                onPurchaseRequested();
            }
        });
    }


    /**
     * Wires the bottom bar. Forward opens the drawer and logs a settings event, close opens
     * favourites and notes, and search opens the split screen with search shown.
     */
    private void setupMenuButtons() {
        BottomToolbarBinding toolbar = binding.homeBottombar;
        ImageButton search = toolbar.search;
        ImageButton navigationForward = toolbar.navigationForward;
        ImageButton toolbarBtnClose = toolbar.toolbarBtnClose;
        navigationForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                } else {
                    drawerHost.openDrawer(view);
                    HashMap<String, String> params = new HashMap<>();
                    analytics.logEvent("Opened_Settings", params);
                }
            }
        });
        toolbarBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (com.telbeza.lonestar.helpers.AppUtils.hasMetaIndex(hostContext)) {
                        FavouritesNotesFragment favouritesNotes = new FavouritesNotesFragment();
                        // Replaces the home screen in the container and pushes the change onto the
                        // back stack under the class name, so Back returns home.
                        getFragmentManager().beginTransaction().replace(R.id.fragment_container, favouritesNotes, FavouritesNotesFragment.class.getSimpleName()).addToBackStack(FavouritesNotesFragment.class.getSimpleName()).commit();
                    } else {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet),
                                    getResources().getString(R.string.message_connect_internet));
                        } else {
                            DialogUtils.showErrorDialog(getActivity(), "", "No Content Available");
                        }
                    }
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (com.telbeza.lonestar.helpers.AppUtils.hasMetaIndex(hostContext)) {
                        TitleManagerClient titleManager = titleHost.getRepository();
                        String userKey = AppPreferences.getSkyscapeCustomerId();
                        String productKey = getResources().getString(R.string.product_key_name);
                        try {
                            if (titleManager != null) {
                                // With any access, the key uses the purchased edition; otherwise
                                // it uses the title's sample edition. For example, product key P
                                // and purchased edition E give P.E.
                                Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
                                indexList = titleManager.getHierarchicalLists(userKey,
                                        (isPurchased) ? productKey + "." + AppPreferences.getPurchasedEdition() :
                                                productKey + "." + BaseActivity.currentTitle.getSample(), isPurchased);
                            }
                            // Finds the position of the first list whose file name is Main
                            // Index.json, ignoring case, and stores it so the split screen opens
                            // on that index. When nothing matches, the stored index is left
                            // unchanged.
                            int position = -1;
                            for (HierarchicalList list : indexList) {
                                position += 1;
                                if (list.getFileName() != null && list.getFileName().equalsIgnoreCase("Main Index.json")) {
                                    AppPreferences.setLastSelectedIndex(position);
                                    break;
                                }
                            }
                            // The true second argument asks the split screen to show search on
                            // open.
                            actionOpenSplitScreen(false, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet),
                                    getResources().getString(R.string.message_connect_internet));
                        } else {
                            DialogUtils.showErrorDialog(getActivity(), "", "No Content Available");
                        }
                    }
                }
            }
        });
    }


    public String getFragmentName() {

        return HomeFragment.class.getSimpleName();

    }


    public boolean isTopPopupShowing() {
        return topPopupShowing;
    }


    /**
     * Handles two results. Code 5 carries the display name of a selected index, which is
     * remembered and opened. Code 2 comes from the purchase screen and may ask to show sample
     * topics, in which case the table-of-contents list is chosen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(logTag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        int tocIndex = -1;
        if (requestCode == 5 && data != null) {
            String selectedIndex = data.getStringExtra("selected_index");
            // Walks the lists in order and compares each display name with the returned name; the
            // counter holds the position of the matching list when the loop breaks.
            Iterator<HierarchicalList> iterator = indexList.iterator();
            int index = -1;
            while (iterator.hasNext()) {
                index++;
                if (selectedIndex.equals(iterator.next().getDisplayName())) {
                    break;
                }
            }
            AppPreferences.setLastSelectedIndex(index);
            actionOpenSplitScreen(false, false);
        }
        if (requestCode == 2 && data != null && data.getBooleanExtra("view_sample_topics", false)) {
            // The lists are reloaded first, because the access state after a purchase decides
            // which edition key they come from.
            TitleManagerClient titleManager = titleHost.getRepository();
            Log.i(logTag, "onActivityResult titleManager :: " + titleManager);
            String userKey = AppPreferences.getSkyscapeCustomerId();
            String productKey = getResources().getString(R.string.product_key_name);
            if (titleManager != null) {
                Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
                indexList = titleManager.getHierarchicalLists(userKey, (isPurchased) ?
                        productKey + "." + AppPreferences.getPurchasedEdition() :
                        productKey + "." + BaseActivity.currentTitle.getSample(), isPurchased);
            }
            Iterator<HierarchicalList> iterator = indexList.iterator();
            while (iterator.hasNext()) {
                tocIndex++;
                HierarchicalList list = iterator.next();
                // Stores the position of the first list named toc.json, ignoring case, so
                // actionOpenSplitScreen picks it.
                if (list.getFileName() != null && list.getFileName().equalsIgnoreCase("toc.json")) {
                    AppPreferences.setLastSelectedIndex(tocIndex);
                    break;
                }
            }
            // The true first argument asks the split screen to show sample topics.
            actionOpenSplitScreen(true, false);
        }
    }


    /**
     * Looks up a topic by target id in the current edition. It returns null when no repository
     * client is available, and the caller shows a topic-not-available toast for any null result.
     */
    private Topic getTopic(String targetId) {
        TitleManagerClient titleManager = titleHost.getRepository();
        Log.i(logTag, "getTopic titleManager :: " + titleManager);
        Topic topic = null;
        String userKey = AppPreferences.getSkyscapeCustomerId();
        String productKey = getResources().getString(R.string.product_key_name);
        if (titleManager != null) {
            Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
            topic = titleManager.getTopicByKey(userKey, (isPurchased) ? productKey + "." + AppPreferences.getPurchasedEdition() :
                    productKey + "." + BaseActivity.currentTitle.getSample(), targetId,isPurchased);
        }
        return topic;
    }


    // Builds the file URL of the local content folder of the current edition
    private String getContentUrl() {
        // Stays null when no title is loaded.
        String contentURL = null;
        String prdKeyEdition = null;
        String productKey = getResources().getString(R.string.product_key_name);
        if (BaseActivity.currentTitle != null) {
            Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
            prdKeyEdition = productKey + "."
                    + ((isPurchased) ? AppPreferences.getPurchasedEdition()
                    : BaseActivity.currentTitle.getSample());
            String path = StoragePaths.getBookPath(getActivity().getApplicationContext(), AppPreferences.getSkyscapeCustomerId(),
                    isPurchased);
            contentURL = "file://" + path + File.separator + prdKeyEdition + File.separator+ "content";
        }
        return contentURL;
    }


    /**
     * Also replaces the shared current catalog with the client's catalog as a side effect. A
     * license counts only when that catalog is non-null and the client reports ready.
     */
    private boolean hasLicense() {
        TitleManagerClient titleManager = titleHost.getRepository();
        boolean isAvailable = false;
        if (titleManager != null) {
            BaseActivity.currentCatalog = titleManager.getCatalog();
            isAvailable = titleManager.isReady();
        }
        boolean hasLicense = (BaseActivity.currentCatalog != null && isAvailable);
        return hasLicense;
    }


    /**
     * Reloads the lists for the current edition key, picks one and starts SplitScreenActivity
     * through the host activity. The remembered index wins when it is in range; otherwise the last
     * list named toc.json wins; otherwise the first list is used.
     */
    private void actionOpenSplitScreen(boolean isSampleTopics, boolean isNavigateToSearch) {
        TitleManagerClient titleManager = titleHost.getRepository();
        String userKey = AppPreferences.getSkyscapeCustomerId();
        String productKey = getResources().getString(R.string.product_key_name);
        List<HierarchicalList> hierarchicalLists = null;
        try {
            if (titleManager != null) {
                Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
                hierarchicalLists = titleManager.getHierarchicalLists(userKey, (isPurchased) ?
                        productKey + "." + AppPreferences.getPurchasedEdition() :
                        productKey + "." + BaseActivity.currentTitle.getSample(), isPurchased);
            }
            // Defaults to the first list. A null or empty result throws here, and the catch below
            // prints the error and leaves the screen closed.
            HierarchicalList hierarchicalList = hierarchicalLists.get(0);
            int index = AppPreferences.getLastSelectedIndex();
            // Example: with lists Main Index.json and toc.json and a stored index of 5, the index
            // is out of range, so the loop picks toc.json at position 1.
            if (index != -1 && index < hierarchicalLists.size()) {
                hierarchicalList = hierarchicalLists.get(index);
            } else {
                for (HierarchicalList hList : hierarchicalLists) {
                    if (hList.getFileName() != null && hList.getFileName().equalsIgnoreCase("toc.json")) {
                        hierarchicalList = hList;
                    }
                }
            }
            Intent intent = new Intent(getActivity(), SplitScreenActivity.class);
            intent.putExtra("VIEW_SAMPLE_TOPICS", isSampleTopics);
            intent.putExtra("SHOW_SEARCH", isNavigateToSearch);
            intent.putExtra("HIERARCHICAL_LIST", hierarchicalList);
            // Started through the activity with code 7, so the result is delivered to the
            // activity's onActivityResult.
            getActivity().startActivityForResult(intent, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Opens the purchase screen, with the carousel when a license is present
    @Override
    public void onPurchaseRequested() {
        if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG)
                    .show();
        } else if (BaseActivity.currentTitle == null) {
            DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet),
                    getResources().getString(R.string.message_connect_internet));
        } else {
            // hasLicense refreshes the shared catalog before this choice. Both branches log the
            // same event with source Home before opening their screen.
            if (!hasLicense()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("Source", "Home");
                analytics.logEvent("Opened_Purchase_Screen", params);
                openPurchase();
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("Source", "Home");
                analytics.logEvent("Opened_Purchase_Screen", params);
                openPurchaseCarousel();
            }
        }
    }

    @Override
    public void onExtractProgress() {
        // Only the text changes to the extraction wait message; the progress bar keeps its current
        // visibility and value.
        progressText.setText(getActivity().getResources().getString(R.string.extraction_wait_msg));
    }

    // Shows the title's cover image, or the default logo if there is none
    @Override
    public void onDataLoaded() {
        TitleManagerClient titleManager = titleHost.getRepository();
        String userKey = AppPreferences.getSkyscapeCustomerId();
        String productKey = getResources().getString(R.string.product_key_name);
        // Decoded up front so that a fallback image exists when there is no client, no edition or
        // no cover.
        Bitmap defaultBitmapLogo = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.home_logo);
        logoBitmap = null;
        if (titleManager != null) {
            Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
            // The purchased cover needs both access and a stored purchased edition. Otherwise the
            // sample edition's cover is used when a title is loaded.
            if (isPurchased && AppPreferences.getPurchasedEdition() != null) {
                logoBitmap = titleManager.getCoverImage(userKey, productKey + "."+ AppPreferences.getPurchasedEdition(), isPurchased);
            } else if (BaseActivity.currentTitle != null) {

                logoBitmap = titleManager.getCoverImage(userKey, productKey + "."
                        + BaseActivity.currentTitle.getSample(), isPurchased);
            }
            if (logoBitmap != null) {
                defaultBitmapLogo = logoBitmap;
            }
        }
        if (logoBitmap != null) {
            coverImage.setImageBitmap(logoBitmap);
        } else {
            coverImage.setImageBitmap(defaultBitmapLogo);
        }
    }

    /**
     * Runs once the repository service connects. It refreshes the account state in the host, then
     * reloads the cover, header and indexes in that order; the host must be a HomeActivity for the
     * cast.
     */
    @Override
    public void onServiceConnected() {
        ((HomeActivity) hostContext).refreshAccountState();
        onDataLoaded();
        updateHeader();
        loadIndexList();
    }


    /**
     * Request code 2 is the code onActivityResult handles for purchase results, including the
     * sample-topics request.
     */
    private void openPurchaseCarousel() {
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        intent.putExtra("show_carousel", true);
        ((HomeActivity) hostContext).startActivityForResult(intent, 2);
    }


    private void openPurchase() {
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        intent.putExtra("show_carousel", false);
        ((HomeActivity) hostContext).startActivityForResult(intent, 2);
    }


    /**
     * Hides this fragment, replaces the container with a TopicFragment and adds the change to the
     * back stack, so Back restores the home screen.
     */
    private void openTopic(String anchor, String topicUrl, String topicTitle, String targetId) {
        TopicFragment topicFragment = TopicFragment.newInstance(topicUrl, topicTitle, anchor, targetId, false, false);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(HomeFragment.this);
        transaction.replace(R.id.fragment_container, topicFragment, TopicFragment.class.getSimpleName()).addToBackStack(TopicFragment.class.getSimpleName());
        transaction.commit();
    }


    // Shows the download progress
    @Override
    public void onDownloadProgress(int percentage) {
        progressText.setVisibility(View.VISIBLE);
        // For example, 42 shows the progress message followed by a space and 42%.
        progressText.setText(getActivity().getResources().getString(R.string.download_progress_msg)  + " " + percentage + "%");
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(percentage);
    }


    // Called when the download has finished
    @Override
    public void onDownloadFinished() {
        progressText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.download_success_msg), Toast.LENGTH_LONG)
                .show();
        // Header and indexes are reloaded because new content is now available.
        updateHeader();
        loadIndexList();
    }

    // Called when the download resumes
    @Override
    public void onDownloadResumed() {
        Log.i(logTag, "downloadPaused");
        // Closes the paused dialog only if it exists and is still showing, then confirms the
        // resume with a toast.
        if (downloadPausedDialog != null && downloadPausedDialog.isShowing()) {
            downloadPausedDialog.dismiss();

        }
        Toast.makeText(getActivity(), getString(R.string.download_resumed), Toast.LENGTH_LONG).show();

    }


    // Called when the download pauses
    @Override
    public void onDownloadPaused() {
        Log.i(logTag, "downloadPaused");
        // The dialog is kept so that a later resume can close it.
        downloadPausedDialog = DialogUtils.showErrorDialog(getActivity(), "Download Paused",
                "Please check your internet connection");
    }


    // Called when the download has failed
    @Override
    public void onDownloadFailed() {
        // Resets the progress views to hidden and 0% before the failure dialog appears, so a
        // retried download starts from a clean display.
        progressText.setVisibility(View.INVISIBLE);
        progressText.setText(getActivity().getResources().getString(R.string.download_progress_msg) + " 0%");
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.download_warning_title),
                getResources().getString(R.string.download_failed_msg));
    }


    /**
     * Refreshes indexList from the repository when content is present, then builds a new adapter
     * whenever the list is non-empty, so a list loaded earlier is still shown when the refresh is
     * skipped. A non-empty list is also recorded in preferences as indexes available.
     */
    public void loadIndexList() {
        Log.i(logTag, "loadIndices");
        if (com.telbeza.lonestar.helpers.AppUtils.hasMetaIndex(hostContext)) {
            indicesLoadingView.setVisibility(View.VISIBLE);
            TitleManagerClient titleManager = titleHost.getRepository();
            Log.i(logTag, "loadIndices titleManager :: " + titleManager);
            String userKey = AppPreferences.getSkyscapeCustomerId();
            String productKey = getResources().getString(R.string.product_key_name);
            if (titleManager != null) {
                Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
                indexList = titleManager.getHierarchicalLists(userKey, (isPurchased) ?
                        productKey + "." + AppPreferences.getPurchasedEdition() :
                        productKey + "." + BaseActivity.currentTitle.getSample(), isPurchased);
                // The existing adapter is notified of the reload before the new adapter below
                // replaces it.
                if (indexAdapter != null && !indexList.isEmpty()) {
                    indexAdapter.notifyDataSetChanged();
                }
            }
        }
        if (indexList != null && !indexList.isEmpty()) {
            // The adapter takes an ArrayList, so indexList must be one; the cast throws for any
            // other List type.
            indexAdapter = new HierarchicalListAdapter(getActivity().getApplicationContext(), (ArrayList<HierarchicalList>) indexList,
                    new HierarchicalListAdapter.OnIndexClickListener() {
                        @Override
                        public void onIndexClick(HierarchicalList list) {
                            boolean downloadTitleInProgress = com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning();
                            boolean isNetworkAvailable = new NetworkUtils(getActivity().getApplicationContext()).isNetworkAvailable();
                            TitleManagerClient titleManager = titleHost.getRepository();
                            Log.i(logTag, "titleManager in IndexSelectionAdapter inner class :: " + titleManager);
                            if (downloadTitleInProgress) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_download_progress),
                                        Toast.LENGTH_LONG).show();
                            } else if (com.telbeza.lonestar.helpers.AppUtils.hasMetaIndex(getActivity().getApplicationContext())) {
                                Log.i(logTag, "hierarchicalList :: " + list);
                                Intent intent = new Intent(getActivity(), SplitScreenActivity.class);
                                intent.putExtra("VIEW_SAMPLE_TOPICS", false);
                                intent.putExtra("SHOW_SEARCH", false);
                                intent.putExtra("HIERARCHICAL_LIST", list);
                                getActivity().startActivityForResult(intent, 7);
                            } else {
                                if (!isNetworkAvailable) {
                                    DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.dialog_title_no_internet),
                                            getResources().getString(R.string.message_connect_internet));
                                } else {
                                    DialogUtils.showErrorDialog(getActivity(), getResources().getString(R.string.longName),
                                            getResources().getString(R.string.content_not_available_msg));
                                }
                            }
                        }
                    }
            );
            indexRecycler.setAdapter(indexAdapter);
            AppPreferences.setIndicesAvailable(true);
        }
    }


    // Updates the header: authors, app version, edition name and download state
    private void updateHeader() {
        // When the product key appears in the no-author product list resource, only the editor is
        // shown; otherwise an authors label is placed before it.
        if (getActivity().getResources().getString(R.string.product_list_no_author).contains(getActivity().getResources().getString(R.string.product_key_name))) {
            authorView.setText(getActivity().getResources().getString(R.string.editor));
        } else {
            authorView.setText(getActivity().getResources().getString(R.string.label_authors) + " " +
                    getActivity().getResources().getString(R.string.editor));
        }
        try {
            // The package's versionName is formatted into the version string and prefixed with the
            // short app name; a missing package only prints the error.
            String appVer = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            versionView.setText(getResources().getString(R.string.shortName)+ " "
                    + String.format(getActivity().getResources().getString(R.string.version), appVer));
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        TitleManagerClient titleManager = titleHost.getRepository();
        Log.i(logTag, "loadData titleManager :: " + titleManager);
        if (titleManager != null) {
            if (BaseActivity.currentTitle != null) {
                Boolean isPurchased = AppUtils.getInstance(getActivity()).hasAnyAccess();
                // The edition shown is the purchased one when there is access, and otherwise the
                // title's current edition. Each edition whose id matches sets the name, so the
                // last match wins.
                String selectedEditionKey = (isPurchased)? AppPreferences.getPurchasedEdition() :
                        BaseActivity.currentTitle.getCurrentEdition();
                for (Edition ed : BaseActivity.currentTitle.getEditions()) {
                    if (ed.getEditionId().equals(selectedEditionKey)) {
                        this.editionNameView.setText(ed.getLongDisplayName());
                    }
                }
            }

            // Progress views follow the running state of the download, so the header matches after
            // a reload.
            if (com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
                progressText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Logs a topic view event with the topic's name and type.
     */
    private void trackTopicView(String topicTitle, String topicType) {
        Map<String, String> topicview = new HashMap<>();
        topicview.put("TopicName", topicTitle);
        topicview.put("TopicType", topicType);
        analytics.logEvent("Viewed_Topic",topicview);
    }


    // Stores whether the title is installed, and its file info if so
    private void refreshTitleState() {
        TitleManagerClient titleManager = titleHost.getRepository();
        String userKey = AppPreferences.getSkyscapeCustomerId();
        if (titleManager != null && BaseActivity.currentTitle != null) {
            // Install state is stored as receipt availability. When installed, the first two
            // entries from the title file listing are stored as transaction id and date; otherwise
            // both are cleared and the receipt flag is set false.
            Boolean titleReady = titleManager.isTitleInstalled(userKey);
            AppPreferences.setReceiptAvailable(titleReady);
            if (titleReady) {
                String[] installedTitleDate = titleManager.listTitleFiles(userKey);
                AppPreferences.setPurchasedTransactionId(installedTitleDate[0]);
                AppPreferences.setPurchasedTransactionDate(installedTitleDate[1]);
            } else {
                AppPreferences.setPurchasedTransactionId(null);
                AppPreferences.setPurchasedTransactionDate(null);
                AppPreferences.setReceiptAvailable(false);
            }
        }
    }


    // Calls the relevant helper functions for data refresh
    private void refreshData() {
        loadEdition();
        // The title is reloaded either way, but the install state is read only when no download is
        // running.
        if (!com.telbeza.lonestar.helpers.AppUtils.isTitleDownloadRunning()) {
            refreshTitleState();
        }
    }


    // Loads the current title
    private void loadEdition() {
        TitleManagerClient titleManager = titleHost.getRepository();
        if (titleManager != null) {
            // Replaces the shared current title, which the edition keys elsewhere in this class
            // read.
            BaseActivity.currentTitle = titleManager.getTitle(getResources().getString(R.string.product_key_name));
        }
    }


}
