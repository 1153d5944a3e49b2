/*
 * Hosts a hierarchical list fragment and a topic viewer fragment. On tablets they sit side by side
 * with a divider, and on phones the list lives in a navigation drawer. onCreate adds the list from
 * the launching intent, connects to a title manager service and, on phones, opens the drawer. The
 * media callbacks then swap in a new topic fragment (onMediaStart, onMediaUpdate) and hide or
 * reveal the list (onMediaStop, onMediaRelease). The static isListVisible and isTopicVisible flags
 * record the layout state, and getCurrentFragment uses them to pick which fragment gets service
 * connection events and back presses.
 */
package com.telbeza.lonestar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.fragments.BaseFragment;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.RepositoryProvider;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.helpers.MediaCallback;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.callback.StatusCallback;
import com.telbeza.lonestar.callback.TitleManagerClient;
import com.telbeza.lonestar.callback.TitleManagerConnection;

import java.util.Objects;

public class SplitScreenActivity extends BaseActivity implements RepositoryProvider, MediaCallback {
    private final String tag = SplitScreenActivity.class.getSimpleName();
    private HierarchicalListFragment hierarchicalListFragment;
    private TopicFragment topicFragment;
    private View topicListContainer;
    private View dividerBar;
    private boolean isTablet;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private TextView launchTextView;
    /**
     * Cached service client. It is set in onConnected or lazily by getRepository, and cleared to
     * null on disconnect; null means no client is available.
     */
    public TitleManagerClient serviceApi = null;
    /**
     * Created in onCreate, set to null by onDisconnected, and disconnected in onDestroy if it is
     * still set.
     */
    public TitleManagerConnection serviceConnector = null;
    /**
     * These flags are static, so their values are shared by every instance of this activity and
     * outlive it. onCreate resets isListVisible to true, while isTopicVisible is only read in this
     * class.
     */
    public static boolean isListVisible;
    public static boolean isTopicVisible;

    /**
     * Builds the list fragment from the parcelled HierarchicalList and adds it to the list
     * container under its fragment-name tag, which getCurrentFragment later looks it up by. The
     * back stack entry added here is what onBackPressed counts.
     */
    private void showHierarchicalList(boolean viewSampleTopics, boolean showSearch, HierarchicalList hierarchicalList) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        hierarchicalListFragment = HierarchicalListFragment.newInstance(hierarchicalList,viewSampleTopics,showSearch, this);

        //Added a backstack here for the hierarchical list
        fragmentTransaction.add(R.id.topiclist_fragment, hierarchicalListFragment, hierarchicalListFragment.getFragmentName())
                .addToBackStack(HierarchicalListFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    /**
     * Tablet-only styling: toolbar is assigned only in the tablet branch of onCreate, so this must
     * run after that lookup.
     */
    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
        toolbar.setElevation(0.5f);
    }

    @Override
    public void onMediaStart(String topicId, String titleId, String searchKeyword, String baseUrl, boolean showNavigation, boolean updateTOCOnly) {
        // launchTextView is only assigned on phones, hence the tablet guard before hiding it.
        if (!isTablet) launchTextView.setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Removes any attached topic fragment in the same transaction that then replaces the
        // viewer container's content.
        if(topicFragment != null) {
            if (topicFragment.isAdded()) {
                fragmentTransaction.remove(topicFragment);
            }
        }

        topicFragment = TopicFragment.newInstanceWithNavigator(titleId,searchKeyword,topicId,baseUrl,showNavigation, updateTOCOnly, this);

        fragmentTransaction.replace(R.id.topicviewer_fragment, topicFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onMediaStop() {
        // Hides the list so the topic gets the screen. On tablets this happens only when both
        // panes are showing: it collapses the list container and divider, and asks the topic
        // fragment to show its back navigation. On phones it closes an open drawer. It does
        // nothing until a topic fragment exists.
        if(topicFragment != null) {
            if (isTablet) {
                if (isListVisible && isTopicVisible) {
                    topicListContainer.setVisibility(View.GONE);
                    isListVisible = false;
                    dividerBar.setVisibility(View.GONE);
                    topicFragment.showNavigationBack();
                }
            } else {
                if (isDrawerOpen()) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    isListVisible = false;
                }
            }
        }
    }

    @Override
    public void onMediaUpdate(String topicId, String titleId, String searchKeyword, String baseUrl, boolean showNavigation, boolean updateTOCOnly) {

        // On phones the drawer is closed first so the updated topic is visible; onMediaStop is a
        // no-op while topicFragment is still null.
        if (!isTablet) {
            launchTextView.setVisibility(View.GONE);
            onMediaStop();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (topicFragment != null) {
            if(topicFragment.isAdded()) {
                fragmentTransaction.remove(topicFragment);
            }
        }

        // The null check uses the previous fragment. The first topic is added and later ones
        // replace it, both tagged with getClassName so getCurrentFragment can find the topic
        // fragment by tag.
        if (topicFragment == null) {
            topicFragment = TopicFragment.newInstanceWithNavigator(titleId,searchKeyword,topicId,baseUrl,showNavigation,updateTOCOnly, this);
            fragmentTransaction.add(R.id.topicviewer_fragment, topicFragment, topicFragment.getClassName());
        } else {
            topicFragment = TopicFragment.newInstanceWithNavigator(titleId,searchKeyword,topicId,baseUrl,showNavigation,updateTOCOnly, this);
            fragmentTransaction.replace(R.id.topicviewer_fragment, topicFragment, topicFragment.getClassName());
        }

        fragmentTransaction.commit();
    }

    @Override
    public TitleManagerClient getRepository() {
        // Returns the cached client. If it is not cached yet and the connector reports connected,
        // it fills the cache from the connector first. It returns null before the connection is up
        // and after onDisconnected has cleared both fields, so callers must handle null.
        if (serviceApi == null && serviceConnector != null && serviceConnector.isConnected()) {
            serviceApi = serviceConnector.getTitleManager();
        }
        return serviceApi;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 5: the selected_index extra of the returned intent goes to the list fragment's
        // selectIndex; if that fragment is missing, this is only logged.
        if (requestCode == 5 && null != data) {
            String topicId = data.getStringExtra("selected_index");
            if (hierarchicalListFragment != null) {
                hierarchicalListFragment.selectIndex(topicId);
            } else {
                Log.i(tag, "HierarchicalListFragment is null");
            }
        }

        // Request 2 is forwarded unchanged to the list fragment, even when data is null.
        if (requestCode == 2 && hierarchicalListFragment != null) {
            hierarchicalListFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Request 7: copies the account-link and redeem extras into a fresh intent, returns it to
        // whoever started this activity with result code 7, and finishes. voucherCode is copied
        // only when isVoucherRedeemAttempted is true; both booleans default to false when absent.
        if(requestCode == 7 && null != data){
            Intent intent = new Intent();
            intent.putExtra("account_link_action", data.getStringExtra("account_link_action"));
            intent.putExtra("isVoucherRedeemAttempted", data.getBooleanExtra("isVoucherRedeemAttempted", false));
            if (data.getBooleanExtra("isVoucherRedeemAttempted", false)) {
                intent.putExtra("voucherCode", data.getStringExtra("voucherCode"));
            }
            intent.putExtra("askForRedeemDialog", data.getBooleanExtra("askForRedeemDialog", false));
            setResult(7,intent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        //if current fragment is hierarchicalList pop only if
        // the second instance exists and the list is visible (always on tablets)      OR
        //if current fragment is topicFragment ask topicFragment if it is exiting
        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
        // With zero or one entries the activity simply finishes. Example: two entries, the list
        // current, a fragment tagged Second Instance present, on a tablet: the back stack is
        // popped instead. On a phone with the list hidden, the list branch falls through to
        // finish. A topic fragment reporting isNotExiting handles back itself, otherwise finish.
        // Any other current fragment, including none, makes back do nothing.
        if(backstackCount > 1) {
            BaseFragment baseFragment = getCurrentFragment();
            if(baseFragment instanceof HierarchicalListFragment)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                //No second instance in the back stack
                if(fragmentManager.findFragmentByTag("Second Instance") == null) {
                    finish();
                    return;
                }
                if(isTablet || isListVisible) {
                    //pop the hierarchical list back stack
                    fragmentManager.popBackStackImmediate();
                    return;
                }
            }else{
                if(baseFragment instanceof TopicFragment){
                    TopicFragment topicFragment = (TopicFragment)baseFragment;
                    if(topicFragment.isNotExiting()){
                        topicFragment.handleBack();
                        return;
                    }
                }
                else {
                    return;
                }
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        // isTablet and the views below must be set before setupToolbar, showHierarchicalList and
        // the drawer code read them.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Resets the static flag, which an earlier instance may have left false.
        isListVisible = true;
        dividerBar = findViewById(R.id.dividebar);
        topicListContainer = findViewById(R.id.topiclist_fragment);
        final String bookName = getString(R.string.app_name);

        if (isTablet) {
            toolbar = findViewById(R.id.universal_toolbar);
            setupToolbar();
        } else {
            launchTextView = findViewById(R.id.topic_activity_launch_text);
            launchTextView.setText(bookName);
        }
        Intent intent = getIntent();
        boolean viewSampleTopics;
        viewSampleTopics = intent.getBooleanExtra("VIEW_SAMPLE_TOPICS", false);
        boolean showSearch;
        showSearch = intent.getBooleanExtra("SHOW_SEARCH", false);
        // Objects.requireNonNull throws NullPointerException if the intent carries no extras at
        // all; the list itself comes from the HIERARCHICAL_LIST parcelable.
        showHierarchicalList(viewSampleTopics,showSearch,Objects.requireNonNull(intent.getExtras()).getParcelable("HIERARCHICAL_LIST"));
        serviceConnector = new TitleManagerConnection(getApplicationContext());
        serviceConnector.connect(new StatusCallback() {
            @Override
            public void onDisconnected() {
                // Lets the current fragment react, then clears both fields, so getRepository
                // returns null from then on and onDestroy skips disconnect.
                Log.i(tag, "onDisconnected");
                BaseFragment baseFragment = getCurrentFragment();
                if(baseFragment != null) {
                    baseFragment.onServiceDisconnected();
                }
                serviceConnector = null;
                serviceApi = null;
            }

            @Override
            public void onConnected() {
                Log.i(tag, "onConnected");
                // The client is cached before the fragment is notified, so a fragment that calls
                // getRepository from onServiceConnected already gets it.
                serviceApi = serviceConnector.getTitleManager();

                BaseFragment baseFragment = getCurrentFragment();
                if(baseFragment != null) {
                    baseFragment.onServiceConnected();
                }
            }
        });
        //No drawer/hamburger used in tablet hence disabled.
        if (!isTablet) {
            drawerLayout = findViewById(R.id.topic_activity_drawer);
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {

                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Hides the soft keyboard whenever the drawer closes.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(drawerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });

            // Opens the drawer at the start edge so phones show the list first; drawerLayout is
            // assigned just above, so the null check in onMediaRelease passes.
            onMediaRelease();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // serviceConnector is already null if onDisconnected ran, and then disconnect is skipped.
        if (serviceConnector != null)
            serviceConnector.disconnect();
    }

    /**
     * True if the drawer is open at either edge. drawerLayout is assigned only on phones, and
     * onMediaStop calls this only in its phone branch.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    @Override
    public void onMediaRelease() {
        // The inverse of onMediaStop. On tablets it re-shows the list container and divider when
        // the list is hidden, and hides the topic's back navigation, which needs topicFragment to
        // be set in that state. On phones it opens the drawer.
        if (isTablet) {
            if (!isListVisible) {
                topicListContainer.setVisibility(View.VISIBLE);
                isListVisible = true;
                dividerBar.setVisibility(View.VISIBLE);
                topicFragment.hideNavigationBack();
            }
        } else {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(GravityCompat.START);
                isListVisible = true;
            }
        }
    }

    private BaseFragment getCurrentFragment(){
        // The list counts as current while it is visible or when no topic exists; otherwise the
        // topic fragment is looked up by its class-name tag. findFragmentByTag returns null when
        // no fragment carries the tag, which both connection callbacks check for.
        if(hierarchicalListFragment != null && (isListVisible || topicFragment == null))
        {
            return (BaseFragment)getSupportFragmentManager().findFragmentByTag(hierarchicalListFragment.getFragmentName());
        }
        if(topicFragment != null)
        {
            return (BaseFragment)getSupportFragmentManager().findFragmentByTag(topicFragment.getClassName());
        }

        return (BaseFragment)getSupportFragmentManager().findFragmentByTag("");
    }
}
