package com.telbeza.lonestar.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.SplitScreenActivity;
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager;
import com.telbeza.lonestar.billing.BillingManager;
import com.telbeza.lonestar.binding.PopupWebviewBinding;
import com.telbeza.lonestar.binding.TopicBinding;
import com.telbeza.lonestar.component.CustomToast;
import com.telbeza.lonestar.component.TypefaceLoader;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.AppUtils;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.helpers.DrawableUtils;
import com.telbeza.lonestar.helpers.MediaCallback;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.callback.TitleManagerClient;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;

import androidx.core.content.ContextCompat;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be an AppCompatActivity that also implements RepositoryProvider, because onCreate,
 * setupWebView and onCreateView cast it to these types. The arguments bundle must carry
 * "topic_url", since setupWebView calls contains on it before loading.
 */
public class TopicFragment extends BaseFragment {
    public FirebaseAnalyticsManager analytics;
    /**
     * Refreshed from the favourites store in updateBookmarkState after each page finishes, and
     * overwritten by updateBookmarkHistory when the user toggles the star.
     */
    private boolean bookmarked;
    private ConstraintLayout mainLayout;
    private CardView revealCard;
    /**
     * Set when a savenotes link starts a page capture, so processSourcePage shows a "Note saved!"
     * toast instead of building a print copy. handleUrlOverride clears it once the source page has
     * been processed.
     */
    private boolean savingNote;
    private View popupContent;
    private RelativeLayout popupContainer;
    private PopupWindow popupWindow;
    /**
     * Makes showPopupPage act as a toggle: when this is true, the next popup link dismisses the
     * current popup instead of showing a new one.
     */
    private boolean popupShowing;
    /**
     * One-shot guard that lets the note editor requested by the "Notes" or "AudioNotes" argument
     * open only on the first finished page load, not again on reloads or link navigation.
     */
    private boolean notesOpenedOnLoad = false;
    private boolean isTablet;
    /**
     * Static, so it is shared by every instance: newInstanceWithNavigator overwrites it, while
     * newInstance leaves whatever navigator was set last. The home button and the toolbar
     * navigation click both call it.
     */
    private static MediaCallback navigationCallback;
    private String topicUrl;
    private String topicTitle;
    private String targetId;
    private String anchor;
    private String topicDisplayName;
    /**
     * The last URL reported by onPageFinished. buildHistoryItem reads it to find the topic in the
     * repository.
     */
    private String currentUrl;
    /**
     * Read from a boolean resource in onCreate. It enables the form-capture branches in
     * handleUrlOverride, the notes-filled reload in setupWebView and the save-before-exit path in
     * handleBack.
     */
    private boolean interactiveForm = false;
    private boolean openNotesOnLoad;
    private boolean openAudioNotesOnLoad;
    private WebView webView;
    private WebView popupWebView;
    private WebSettings webSettings;
    private Toolbar toolbar;
    private RelativeLayout contentRoot;
    private View searchView;
    private AutoCompleteTextView searchQuery;
    private Set<String> searchHistory;
    private ActionBar actionBar;
    private Activity hostActivity;
    private Context appContext;
    private RepositoryProvider topicDataHost;
    private boolean resumed = true;
    /**
     * Set by handleBack before it captures the page, so processSourcePage pops the back stack once
     * the notes are saved. isNotExiting reports the inverse while the save is pending.
     */
    private boolean savingOnExit = false;
    /**
     * Armed when a link to an existing local page is followed. onPageFinished then logs one
     * Viewed_Topic event and clears it, so plain reloads are not counted.
     */
    private boolean trackPageView = false;
    private TextToSpeech tts;
    private TopicBinding binding;

    public TopicFragment() {
    }


    /**
     * Builds the listener for the favourites popup menu. The captured toolbar menuItem, not the
     * clicked popup item, is the one whose icon and checked state toggleBookmark changes. Unknown
     * ids return false, so the popup menu falls back to its default handling.
     */
    private PopupMenu.OnMenuItemClickListener createMenuItemListener(final MenuItem menuItem) {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                if (itemId == R.id.action_bookmark) {
                    toggleBookmark(menuItem);
                    return true;
                } else if (itemId == R.id.action_notes) {
                    openNotesEditor(true);
                    return true;
                } else if (itemId == R.id.action_audio_notes) {
                    openVoiceNotesEditor(true);
                    return true;
                }

                return false;

            }
        };
    }

    /**
     * Log tag taken from the runtime class name, used when the arguments bundle is missing.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Shared by the five elastic-menu buttons wired in setupMenuButtons. onToolbarButtonClick
     * tells them apart by view id.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onToolbarButtonClick(v);
        }
    };

    private boolean openLinkUrl(String url) {
        boolean isFileExist;
        if (url != null && url.contains("html") || url.contains("htm")) {
            // The fragment is cut off only for the existence check; the full URL, anchor included,
            // is what loadUrl receives.
            String filePath = url.replace("file://", "");

            if(filePath.contains("#")){
                int end= filePath.indexOf("#");
                filePath=filePath.substring(0,end);
            }
            isFileExist = FileHelper.exists(filePath);
            // The popup closes before the main view navigates, so the linked page is not left
            // hidden behind it.
            dismissPopup();
            if (isFileExist) {
                webView.loadUrl(url);
                trackPageView = true;
            } else {
                handlePurchaseOrDownload();
            }
        }
        return true;
    }

    private synchronized void requestPageSource() {
        webView.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);");
        // Clears the WebView cache, including disk files, right after the capture script is
        // issued.
        webView.clearCache(true);
    }


    /**
     * Loads a bundled font asset through TypefaceLoader; skipped when no context is attached yet.
     */
    private void loadCustomFont(Context context) {
        if (context != null) {
            TypefaceLoader.loadFromAsset(context, "AvenirNextLTPro-MediumCn.otf");
        }
    }

    /**
     * Does nothing until setupWebView has stored the support action bar. The back or side-panel
     * indicator is hidden under HomeActivity or on a tablet whose list is showing, and shown only
     * on phones. On a tablet with the list hidden, neither call runs and the action bar keeps its
     * previous setting.
     */
    private void configureToolbar() {
        if (null != actionBar) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
            toolbar.setDrawingCacheBackgroundColor(getResources().getColor(R.color.Gray50));
            if (hostActivity instanceof HomeActivity || (isTablet && SplitScreenActivity.isListVisible)) {
                hideNavigationBack();
            } else if(!isTablet) {
                showNavigationBack();
            }
        }
    }

    /**
     * Rebuilds the dropdown from a snapshot array of the history set, so entries follow the set's
     * iteration order and later additions need another call.
     */
    private void refreshSearchAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(hostActivity,
                android.R.layout.simple_list_item_1, searchHistory.toArray(new String[0]));
        searchQuery.setAdapter(adapter);
    }

    /**
     * Empty and duplicate queries are ignored. Otherwise the whole set is written back to
     * preferences after the dropdown is refreshed.
     */
    private void addSearchHistory(String query) {
        if (!searchHistory.contains(query) && !query.equals("")) {
            searchHistory.add(query);
            refreshSearchAdapter();
            AppPreferences.setSearchInTopicHistory(searchHistory);
        }
    }

    private void trackPurchaseOpened() {
        Map<String, String> params = new HashMap<>();
        params.put("Source", "LockedTopic");
        analytics.logEvent("Opened_Purchase_Screen", params);
    }

    private void trackTopicViewed(String topicDisplayName) {
        Map<String, String> topicParams = new HashMap<>();
        topicParams.put("TopicName", topicDisplayName);
        analytics.logEvent("Viewed_Topic", topicParams);
    }

    /**
     * Decides every overridden navigation. It returns false, letting the WebView load the URL
     * itself, only for an existing local html or htm file; every other branch returns true and
     * cancels the navigation. Branch order matters: "popup:" links contain "htm" and must be
     * caught before the plain page branch, and "voice_notes:" must be tested before "notes:",
     * which it contains.
     */
    private boolean handleUrlOverride(final WebView view, final String checkUrl) {
        // A link back to the topic URL itself reloads the current page instead of stacking a new
        // history entry.
        if (checkUrl.equals(topicUrl)) {
            view.reload();
        } else if (checkUrl.startsWith("pronounce:")) {
            // The spoken text is everything after the first '=' with each %20 removed, not turned
            // into a space, so "pronounce:w=heart%20rate" speaks "heartrate" and toasts it first.
            String word = checkUrl.substring(checkUrl.indexOf("=") + 1);
            word = word.replace("%20", "");
            Toast.makeText(appContext, word, Toast.LENGTH_LONG).show();
            String finalWord = word;
            // Only one speech engine is kept: any earlier one is shut down, and the new one speaks
            // in onInit once it reports SUCCESS and US English is usable. QUEUE_FLUSH drops
            // anything still queued.
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(appContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = tts.setLanguage(Locale.US);
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "This Language is not supported");
                            return;
                        }

                        tts.speak(finalWord, TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        Log.e("TTS", "Initilization Failed!");
                    }
                }
            });
        } else if ((checkUrl.contains("generatetopdf") || checkUrl.startsWith("source")) && interactiveForm) {
            processSourcePage(view, checkUrl);
            if(savingNote){
                savingNote = false;
            }
        } else if (checkUrl.contains("savenotes") && interactiveForm) {
            savingNote = true;
            requestPageSource();
        } else if (checkUrl.trim().startsWith("http:") || checkUrl.trim().startsWith("https:") ||
                checkUrl.trim().contains("www")) {
            String newurl = checkUrl.trim();
            if (newurl.contains("www")) {
                int startIndex = newurl.indexOf("www");
                String endstring = newurl.substring(startIndex);
                newurl = "http://" + endstring;
            }
            String finalnewurl = newurl;
            // The WebView is stopped and the browser launched on the UI thread, since this
            // callback's thread is not assumed.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.stopLoading();
                    AppUtils.openInBrowser(finalnewurl, hostActivity);

                }
            });
        } else if (checkUrl.trim().startsWith("artinart:")) {
            // The media path is the first 18 characters of the trimmed link removed, appended to
            // the edition media base from getMediaUrl, or to an empty string when no title is
            // current. The MIME type is taken from the combined URL before playback.
            String url = BaseActivity.currentTitle != null ? getMediaUrl() : "";
            url += checkUrl.trim().substring(18);
            String mimeType = AppUtils.getMimeType(url);
            final String finalurl = url;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.stopLoading();
                    AppUtils.playMedia(finalurl, hostActivity, mimeType);

                }
            });
        } else if (checkUrl.trim().startsWith("popup:")) {
            // A link naming an htm or html file is shown as a file popup. A link with '#' and no
            // file name is an in-page anchor handled in the else branch. A link with neither
            // matches no inner branch and does nothing.
            if (!checkUrl.trim().contains("#") || checkUrl.trim().contains("htm") || checkUrl.trim().contains("html")) {
                if (checkUrl.trim().contains("htm") || checkUrl.trim().contains("html")) {
                    // Takes the text after "popup:" and cuts off any fragment, because the file
                    // existence check and the popup load both need the bare file URL.
                    String trimmedUrl = checkUrl.trim().substring(checkUrl.trim().indexOf("popup:") + 6);
                    if(trimmedUrl.contains("#")){
                        int end= trimmedUrl.indexOf("#");
                        trimmedUrl=trimmedUrl.substring(0,end);
                    }
                    trimmedUrl = trimmedUrl.replace("..", topicUrl.substring(0, topicUrl.indexOf("HTML")+4));

                    if (FileHelper.exists(trimmedUrl.replace("file://", ""))) {
                        showPopupPage(trimmedUrl);
                        // Links inside a file popup go through openLinkUrl, which closes the popup
                        // and opens the target in the main view.
                        popupWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                return openLinkUrl(request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                return openLinkUrl(url);
                            }
                        });
                    } else {
                        handlePurchaseOrDownload();
                    }
                }
            } else {
                // Anchor popup: "popup:#fn3" shows topicUrl + "#fn3", the same page scrolled to
                // that anchor inside the popup.
                showPopupPage(topicUrl + checkUrl.trim().substring(6));
                // This client blocks every navigation, so links inside an anchor popup do nothing.
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return true;
                    }
                });
            }
        } else if (checkUrl.contains("html") || checkUrl.contains("htm")) {
            String filePath = checkUrl.trim().replace("file://", "");
            if(filePath.contains("#")){
                int end= filePath.indexOf("#");
                filePath=filePath.substring(0,end);
            }
            // Returning false lets the WebView open the page itself, and trackPageView makes
            // onPageFinished log the view.
            if (FileHelper.exists(filePath)) {
                trackPageView = true;
                return false;
            } else {
                // A missing page file means the content is not on the device, so the purchase or
                // download flow starts and the navigation is cancelled.
                handlePurchaseOrDownload();
            }
        } else if (checkUrl.contains("voice_notes:")) {
            // The section text is everything after "voice_notes:" exactly as received, with no URL
            // decoding.
            String trimmedUrl = checkUrl.trim();
            String sectionText = trimmedUrl.substring(trimmedUrl.indexOf("voice_notes:") + "voice_notes:".length());

            openVoiceNotesDialog(sectionText);


        } else if (checkUrl.contains("notes:")) {
            // Links created by highlightText for text notes arrive here as "notes:" plus the note
            // title and open the text note dialog.
            openNotesDialog();
        }
        return true;
    }

    /**
     * While a title download runs, a progress message is shown instead of the purchase screen, and
     * the analytics event is logged only when the screen actually opens.
     */
    private void handlePurchaseOrDownload(){
        if (!AppUtils.isTitleDownloadRunning()) {
            trackPurchaseOpened();
            openPurchaseScreen();
        } else {
            Toast.makeText(hostActivity, hostActivity.getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A stored size of 0 means no size has been saved yet: the WebView default is stored and used,
     * giving changeFontSize a base to step from.
     */
    private void restoreFontSize() {
        int size = AppPreferences.getTopicWebviewFontSize();
        if (size == 0) {
            size = webSettings.getDefaultFontSize();
            AppPreferences.setTopicWebviewFontSize(size);
        }
        webSettings.setDefaultFontSize(size);
    }

    /**
     * Order matters here. The views come from the binding, the toolbar becomes the support action
     * bar before configureToolbar reads actionBar, the arguments are read before topicUrl is used,
     * and clients, the script bridge and settings are installed before the first loadUrl, so the
     * first navigation is already intercepted.
     */
    private void setupWebView(LayoutInflater inflater) {
        final PageClient pageClient = new PageClient();
        contentRoot = binding.homeView;
        webView = binding.topicView;
        toolbar = binding.topicToolbar.toolbar;
        popupContainer = binding.indexEntryPopupContainer;
        final PopupWebviewBinding popupBinding = PopupWebviewBinding.inflate(inflater);
        popupContent = popupBinding.getRoot();
        this.popupWebView = popupBinding.popupWebView;
        this.popupWebView.getSettings().setAllowFileAccess(true);
        // Tapping the popup content while it is shown closes it.
        popupContent.setOnClickListener(v -> {
            if (popupShowing)
                dismissPopup();
        });
        ((AppCompatActivity) hostActivity).setSupportActionBar(toolbar);
        // Stored for configureToolbar, showNavigationBack and hideNavigationBack.
        actionBar = ((AppCompatActivity) hostActivity).getSupportActionBar();
        configureToolbar();
        Bundle arguments = this.getArguments();

        if (arguments != null) {
            topicUrl = arguments.getString("topic_url");
            anchor = arguments.getString("anchor");
            targetId = arguments.getString("target_id");
            topicDisplayName = arguments.getString("topic_displayName");
            openNotesOnLoad = arguments.getBoolean("Notes");
            openAudioNotesOnLoad =  arguments.getBoolean("AudioNotes");

            toolbar.setTitle(topicDisplayName);
            topicTitle=topicDisplayName;

        } else {
            Log.e(logTag, "Arguments are null");
        }

        // PageClient sends both shouldOverrideUrlLoading overloads to handleUrlOverride and runs
        // the per-load bookkeeping in onPageFinished.
        this.webView.setWebViewClient(pageClient);
        this.webView.setWebChromeClient(new WebChromeClient());

        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        this.webView.addJavascriptInterface(new JsBridge(appContext), "JSInterface");
        this.webView.getSettings().setAllowFileAccess(true);
        // A fling shows a custom toast with the topic name and the note-state icon, which is null
        // when the topic has no notes, then returns the base listener's result.
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                Drawable drawable = getNoteIconDrawable();

                CustomToast.makeToast(appContext, topicDisplayName, drawable, Toast.LENGTH_SHORT).show();
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);

            }
        };
        final GestureDetector detector = new GestureDetector(appContext, listener);

        // Events the detector reports as handled are consumed here and not passed on to the
        // WebView's own touch handling.
        this.webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return detector.onTouchEvent(event);
            }
        });


        // JavaScript is required by the capture script, the highlight script and the page's own
        // forms. DOM storage and pinch zoom are enabled, with the on-screen zoom buttons hidden.
        webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        restoreFontSize();
        // The %20 form is what is loaded and later compared in handleUrlOverride, so links back to
        // the topic must match it.
        if (topicUrl.contains(" ")) {
            topicUrl = topicUrl.replace(" ", "%20");
        }
        // The anchor is appended as is, so it has to carry its own '#'.
        if (anchor != null) {
            this.webView.loadUrl(topicUrl + anchor);
        } else {
            this.webView.loadUrl(topicUrl);
        }
        // In interactive-form builds a second load follows at once, replacing the plain page with
        // the notes-filled copy when saved notes exist.
        if(interactiveForm) {
            loadPageWithNotes(this.webView,topicUrl);
        }


    }

    public class JsBridge {

        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getText(String html) {

        }
    }

    /**
     * When Notes/latest_common.json and the topic file both exist, the topic HTML is parsed, each
     * textarea is filled from this topic's saved entry, and the result is written to
     * output/tempHTML.html two folders above the topic file and loaded. Without the JSON file the
     * original topic, with its anchor, is loaded instead. A missing topic file only logs.
     */
    private void loadPageWithNotes(WebView view, String fileUrl) {


        try {
            String filePath = hostActivity.getFilesDir()+"/Notes/"+"latest_common.json";
            if (FileHelper.exists(filePath)) {
                if (FileHelper.exists(fileUrl.replaceAll("file://",""))) {
                    Log.i("TF", "html file is exist");
                    String fileData = FileHelper.readFile(hostActivity, fileUrl.replaceAll("file://",""));

                    try {
                        Document doc = Jsoup.parse(fileData);
                        // Every textarea in the page is collected; each one's id is the key looked
                        // up in the saved entry.
                        ArrayList<Element> nodeList = doc.select("textarea");
                        // read latest_common file
                        JSONObject object = new JSONObject(FileHelper.readFile(hostActivity, filePath));
                        JSONArray jsonArray = object.getJSONArray("subTopics");

                        // Nothing is filled when no saved entry has a subTopicName equal to
                        // topicDisplayName, ignoring case; the copy is still written and loaded.
                        if(hasSubTopic(jsonArray))
                        {
                            int index = findSubTopicIndex(jsonArray);

                            for (Element node : nodeList) {
                                // A textarea whose id has no saved key makes getString throw
                                // JSONException, which ends filling and skips writing and loading
                                // the copy. Both the value attribute and the element text are set,
                                // because processSourcePage reads node.attr("value") on the next
                                // save.
                                node.attr("value", jsonArray.getJSONObject(index).getString(node.id()));
                                node.val(jsonArray.getJSONObject(index).getString(node.id()));
                            }

                        }

                        String topicPath = topicUrl;

                        int lastIndex = topicPath.lastIndexOf('/');
                        topicPath = topicPath.substring(0, lastIndex);
                        System.out.println(topicPath);
                        System.out.println("------------------"+topicPath);

                        String fileName = "tempHTML.html";
                        topicPath = topicPath.substring(0, topicPath.lastIndexOf('/'));
                        String newFolderPath = topicPath+"/output/";
                        // Removing "file:/" turns the URL into a disk path; the leading slashes
                        // left behind are merged by java.io.File.
                        String outputPath = newFolderPath.replace("file:/","");
                        System.out.println("-----outPut-------------"+newFolderPath);

                        File newFolder = new File(outputPath);
                        if (!newFolder.exists()) {
                            newFolder.mkdirs();
                        }
                        File file = new File(newFolder, fileName);


                            // createNewFile is a no-op for an existing file, and FileOutputStream
                            // truncates it, so each load overwrites the previous copy.
                            try {
                                file.createNewFile();
                                FileOutputStream out = new FileOutputStream(file);
                                OutputStreamWriter outStreamWriter = new OutputStreamWriter(out);
                                outStreamWriter.append(doc.outerHtml());
                                outStreamWriter.close();
                                out.flush();
                                out.close();
                                String newFileUrl = newFolderPath+fileName;
                                Log.i("TF>>>URL>>>>>>",">>newURL>>>>>>>"+newFileUrl);
                                // The loaded URL contains "output", which is why buildHistoryItem
                                // falls back to topicUrl for such pages.
                                webView.loadUrl(newFileUrl);

                            } catch (IOException e) {
                                Log.e("Exception", "File write failed: " + e.toString());
                            }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("TF", "html file is not exist");
                }
            }
            else
            {
                // load webview with existed content
                if(anchor !=null)
                {
                    webView.loadUrl(topicUrl+anchor);

                }
                else {
                    webView.loadUrl(topicUrl);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Entries without "subTopicName" are logged and skipped instead of stopping the scan.
     */
    private boolean hasSubTopic(JSONArray jsonArray)
    {
        for(int i = 0 ; i<jsonArray.length(); i++)
        {
            try {
                if(jsonArray.getJSONObject(i).getString("subTopicName").equalsIgnoreCase(topicDisplayName))
                {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same case-insensitive match as hasSubTopic. It returns the first matching index, or -1 when
     * none matches; saveNotesJson uses -1 to decide between replacing and appending.
     */
    private int findSubTopicIndex(JSONArray jsonArray)
    {
        for(int i = 0 ; i<jsonArray.length(); i++)
        {
            try {
                if(jsonArray.getJSONObject(i).getString("subTopicName").equalsIgnoreCase(topicDisplayName))
                {
                    return i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Restores resize mode and the keyboard state, then swaps the search panel back out for the
     * page and the menu bar.
     */
    private void showContentView() {
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideKeyboard();
        webView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard can only be hidden through a focused view's window token; with nothing focused,
     * nothing happens.
     */
    private void hideKeyboard() {
        View view = hostActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Must run after setupWebView, because it installs the find listener on webView.
     */
    private void setupSearchViews() {
        // Pan mode keeps the search field visible above the keyboard without resizing the layout.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        searchView = binding.searchView;
        Bitmap bitmap = BitmapFactory.decodeResource(hostActivity.getResources(),
                R.drawable.search_topic_bg);
        Drawable drawable = DrawableUtils.toDrawable(hostActivity, bitmap);
        searchView.setBackground(drawable);
        Button btnSearch = binding.btnSearch;
        Button btnClearSearch = binding.btnClearSearch;
        Button btnCancelSearch = binding.btnCancelSearch;
        // The dropdown is filled from persisted history before any query is entered; the plus
        // image opens it on demand.
        searchHistory = AppPreferences.getSearchInTopicHistory();
        searchQuery = searchView.findViewById(R.id.txt_search_query);
        ImageView ivPlus = searchView.findViewById(R.id.img_plus);
        refreshSearchAdapter();
        ivPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery.showDropDown();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty queries show an error dialog instead of searching. Valid ones close the
                // panel, are added to history and start the in-page find.
                String query = searchQuery.getText().toString().trim();
                if (query.length() > 0) {
                    showContentView();
                    addSearchHistory(query);
                    findInPage(query);
                } else {
                    DialogUtils.showErrorDialog(hostActivity, getResources().getString(R.string.app_name), getResources().getString(R.string.empty_Search_text));
                }
            }
        });

        // WebView may report results several times while counting. Toasts are shown only once
        // isDoneCounting is true, and never while the query field is empty.
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                String query = searchQuery.getText().toString().trim();
                if (query.equals("")) {
                    return;
                }
                // One or more matches shows the count; zero matches shows the query with "not
                // found".
                if (isDoneCounting && numberOfMatches >= 1) {
                    Toast.makeText(hostActivity, "\"" + numberOfMatches + "\" occurrences", Toast.LENGTH_LONG).show();
                } else if (isDoneCounting) {
                    Toast.makeText(hostActivity, "\"" + query + "\" not found", Toast.LENGTH_LONG).show();
                }
            }
        });


        btnCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentView();
            }
        });

        btnClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentView();
                showToast(hostActivity.getResources().getString(R.string.msg_clear_search));
                // Searching for an empty string clears the current find highlights.
                findInPage("");
            }
        });


    }

    /**
     * Each opening starts with an empty query and hides the page and the elastic menu bar.
     */
    public void showSearchView() {
        webView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        searchQuery.setText("");
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * findAllAsync highlights every match. setFindIsUp is looked up by reflection and any failure
     * is only printed, so highlighting still works where that method is absent.
     */
    private void findInPage(String query) {
        webView.findAllAsync(query);
        try {
            Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
            m.invoke(webView, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty messages are skipped, so an empty resource string shows nothing.
     */
    private void showToast(String msg) {
        if (!msg.equals(""))
            Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only pages that resolve to a repository topic are added to recents.
     */
    private void saveHistory() {
        HistoryItem item = buildHistoryItem();
        if (item != null) {
            AppUtils.addRecentItem(item);
        }
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * The icon follows getNoteState: 1 text, 2 audio, 3 both side by side, and null for 0 or any
     * other value.
     */
    private Drawable getNoteIconDrawable() {
        int noteState = getNoteState();
        switch (noteState) {
            case 1:
                return getResources().getDrawable(R.drawable.menu_notes_solid);

            case 2:
                return getResources().getDrawable(R.drawable.menu_voice_notes_solid);

            case 3: {
                // Create a combined drawable (side-by-side in same Drawable)
                return buildCombinedNotesIcon();
            }

            default:
                return null;
        }
    }

    private Drawable buildCombinedNotesIcon() {
        Bitmap bmNotes = BitmapFactory.decodeResource(getResources(), R.drawable.menu_notes_solid);
        Bitmap bmVoice = BitmapFactory.decodeResource(getResources(), R.drawable.menu_voice_notes_solid);

        // Vector drawables can't be decoded by BitmapFactory, so convert them manually.
        if (bmNotes == null) {
            Drawable d = appContext.getDrawable(R.drawable.menu_notes_solid);
            bmNotes = drawableToBitmap(d);
        }
        if (bmVoice == null) {
            Drawable d = appContext.getDrawable(R.drawable.menu_voice_notes_solid);
            bmVoice = drawableToBitmap(d);
        }

        // Both icons side by side: two 48x48 icons give a 96x48 bitmap, with the voice icon drawn
        // at x 48. The height follows the notes icon only.
        if (bmNotes != null && bmVoice != null) {
            int width = bmNotes.getWidth() + bmVoice.getWidth();
            int height = bmNotes.getHeight();

            Bitmap combined = Bitmap.createBitmap(width, height, bmNotes.getConfig());
            Canvas canvas = new Canvas(combined);
            canvas.drawBitmap(bmNotes, 0, 0, null);
            canvas.drawBitmap(bmVoice, bmNotes.getWidth(), 0, null);

            return new BitmapDrawable(getResources(), combined);
        }
        return null;
    }

    private HistoryItem buildHistoryItem() {
        HistoryItem item = null;
        try {
            int startIndex=0;
            String trimmedUrl;
            // Pages loaded from the output copy use topicUrl instead, because the copy's path does
            // not match any repository entry.
            if(currentUrl.contains("output")){
                 startIndex = topicUrl.indexOf("content");
                 trimmedUrl = topicUrl.substring(startIndex);
            }else{
                 startIndex = currentUrl.indexOf("content");
                 trimmedUrl = currentUrl.substring(startIndex);
            }

            trimmedUrl = trimmedUrl.substring(trimmedUrl.indexOf("/") + 1);
            if (trimmedUrl.contains("#")) {
                trimmedUrl = trimmedUrl.substring(0, trimmedUrl.indexOf("#"));
            }

            if (trimmedUrl.contains("%20")) {
                trimmedUrl = trimmedUrl.replace("%20", " ");
            }

            // Only for output-copy pages, each "/." is removed, so "abc/./x.html" becomes
            // "abc/x.html".
            if(currentUrl.contains("output")){
                if (trimmedUrl.contains(".")) {
                    trimmedUrl = trimmedUrl.replace("/.", "");
                }
            }
            Topic topic = queryTopicByPath(trimmedUrl);
            if (topic != null) {
                item = new HistoryItem();
                item.setTargetId(topic.getTargetId());
                item.setTopicTitle(topic.getTopicTitle());
                item.setTopicUrl(topic.getTopicUrl());
                item.setHiddenId(topic.getTopicHiddenId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Walks every edition of the current title, looking for the purchased edition when the user
     * has any access and the title's current edition otherwise; the last match wins. An empty or
     * missing match falls back to the title's own media URL, and any exception gives "".
     */
    private String getMediaUrl() {
        String mediaUrl = "";
        try {
            Title title = BaseActivity.currentTitle;
            if (title != null && title.getEditions() != null) {
                Iterator<Edition> iterator = BaseActivity.currentTitle.getEditions().iterator();
                while (iterator.hasNext()) {
                    Edition edition = iterator.next();
                    String editionId;
                    if (com.telbeza.lonestar.util.AppUtils.getInstance(hostActivity).hasAnyAccess()) {
                        editionId = AppPreferences.getPurchasedEdition();
                    } else {
                        editionId = BaseActivity.currentTitle.getCurrentEdition();
                    }
                    if (editionId != null && editionId.equals(edition.getEditionId())) {
                        mediaUrl = edition.getMediaURL();
                    }
                }
                if (mediaUrl == null || mediaUrl.equals("")) {
                    mediaUrl = BaseActivity.currentTitle.getMediaURL();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaUrl;
    }

    /**
     * Keyed on the WebView's page title, so the value follows whichever page is shown, not only
     * the opening topic.
     */
    private void updateBookmarkState() {
        bookmarked = AppUtils.isFavorite(webView.getTitle());
    }

    /**
     * Flips the star icon and checked state. Only adding logs Bookmarked_Page. The icon is
     * re-tinted after either change, and the new state is persisted.
     */
    private void toggleBookmark(MenuItem bookmark) {
        if (bookmark.isChecked()) {
            bookmark.setIcon(getResources().getDrawable(R.drawable.ic_round_star_border_24px));
            bookmark.setChecked(false);
        } else {
            bookmark.setIcon(getResources().getDrawable(R.drawable.ic_baseline_star_24px));
            bookmark.setChecked(true);
            Map<String, String> bookmarkParams = new HashMap<>();
            bookmarkParams.put("TopicName", topicDisplayName);
            analytics.logEvent("Bookmarked_Page", bookmarkParams);
        }
        AppUtils.tintMenuIcon(appContext, bookmark, R.color.Gray50);
        updateBookmarkHistory(bookmark.isChecked());
    }

    private void updateBookmarkHistory(boolean isBookmarked) {
        bookmarked = isBookmarked;
        // Favourites are stored as the HistoryItem of the current page. When no topic resolves,
        // only the in-memory flag changes.
        HistoryItem item = buildHistoryItem();
        if (item != null) {
            if (isBookmarked) {
                AppUtils.addToFavorites(item);
            } else {
                AppUtils.removeFromFavorites(item);
            }
        }
    }

    /**
     * Anchored on the toolbar action view; its titles are refreshed from current state on every
     * opening.
     */
    private void showFavouritesMenu(View view, final MenuItem menuItem) {
        PopupMenu popupMenu = new PopupMenu(hostActivity, view);
        popupMenu.inflate(R.menu.favourites_notes_menu);
        updateMenuTitles(popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this.createMenuItemListener(menuItem));
        popupMenu.show();
    }

    /**
     * The favourites label comes from the page title, and the note labels from whether the .m4a
     * and .txt files for topicTitle exist under the product notes folder.
     */
    private void updateMenuTitles(Menu menu) {
        String removeBookmarkTitle;
        String bookmarkTitle;
        if (AppUtils.isFavorite(webView.getTitle())) {
            removeBookmarkTitle = "Remove From Favorites";
            menu.findItem(R.id.action_bookmark).setTitle(removeBookmarkTitle);
        } else {
            bookmarkTitle = "Add To Favorites";
            menu.findItem(R.id.action_bookmark).setTitle(bookmarkTitle);
        }

        String  audioPath = StoragePaths.getNoteFilePath(appContext, getResources().getString(R.string.productUUID), topicTitle, ".m4a");
        String textNotePath = StoragePaths.getNoteFilePath(appContext, getResources().getString(R.string.productUUID), topicTitle, ".txt");

        String audioCaption = FileHelper.exists(audioPath) ? "Edit Audio Note" : "Add Audio Note";
        menu.findItem(R.id.action_audio_notes).setTitle(audioCaption);

        boolean hasTextNote = FileHelper.exists(textNotePath);
        String textNoteCaption = hasTextNote ? "Edit Text Note" : "Add Text Note";
        menu.findItem(R.id.action_notes).setTitle(textNoteCaption);
    }

    // Returns 1 for a text note, 2 for an audio note, 3 for both and 0 for none.
    private int getNoteState() {
        // Creates the notes directories as a side effect when missing, before checking for this
        // topic's .txt and .m4a files.
        String productUUID = getResources().getString(R.string.productUUID);
        String textNotesDir = StoragePaths.getNotesPath(appContext, productUUID);
        if (!new File(textNotesDir).exists())
            StoragePaths.createDirectories(appContext, productUUID);
        File textNoteFile = new File(StoragePaths.getNoteFilePath(appContext, productUUID, topicTitle, ".txt"));

        String audioNotesDir = StoragePaths.getNotesPath(appContext, productUUID);
        if (!new File(audioNotesDir).exists())
            StoragePaths.createDirectories(appContext, productUUID);
        File audioNoteFile = new File(StoragePaths.getNoteFilePath(appContext, productUUID, topicTitle, ".m4a"));


        if (audioNoteFile.exists() && textNoteFile.exists()) {

            return 3;

        } else if (audioNoteFile.exists()) {
            return 2;

        } else if (textNoteFile.exists()) {
            return 1;
        }
        return 0;
    }

    /**
     * Every click closes the circle menu and logs one Elastic_Menu_Option_Selected event. An
     * unmatched id logs it with empty params.
     */
    private void onToolbarButtonClick(View view) {
        Map<String, String> params = new HashMap<>();
        int id = view.getId();
        if (id == R.id.notesMenuIcon) {
            openNotesEditor(true);
            params.put("menuOption", "AddOrEditNotesAction");
        } else if (id == R.id.voiceNotesMenuIcon) {
            openVoiceNotesEditor(true);
            params.put("menuOption", "VoiceNotesAction");
        } else if (id == R.id.fontPlusMenuIcon) {
            changeFontSize(true);
            params.put("menuOption", "FontSizeIncreaseAction");
        } else if (id == R.id.fontMinusMenuIcon) {
            changeFontSize(false);
            params.put("menuOption", "FontSizeDecreaseAction");
        } else if (id == R.id.searchMenuIcon) {
            showSearchView();
            params.put("menuOption", "SearchInTopicAction");
        }
        hideCircleMenu();
        analytics.logEvent("Elastic_Menu_Option_Selected", params);
    }

    /**
     * Reveals from the card centre out to half its larger side: a 400x200 card grows from
     * (200,100) to radius 200. The card is made visible before start so the animation is drawn.
     */
    private void showCircleMenu() {
        int x = revealCard.getMeasuredWidth() / 2;
        int y = revealCard.getMeasuredHeight() / 2;
        int startRadius = 0;
        int endRadius = Math.max(revealCard.getWidth(), revealCard.getHeight()) / 2;

        Animator anim = ViewAnimationUtils.createCircularReveal(revealCard, x, y, startRadius, endRadius);
        revealCard.setVisibility(View.VISIBLE);
        anim.start();

    }

    private void hideCircleMenu() {
        int x = revealCard.getMeasuredWidth() / 2;
        int y = revealCard.getMeasuredHeight() / 2;
        // Shrinks from half the width to zero. The card becomes INVISIBLE, not GONE, only at the
        // end, so its measured size stays available for the next reveal.
        int startRadius = revealCard.getWidth() / 2;
        int endRadius = 0;

        Animator anim = ViewAnimationUtils.createCircularReveal(revealCard, x, y, startRadius, endRadius);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                revealCard.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Counts topic openings, one per fragment creation from onCreate. The rate prompt is flagged
     * at the 10th opening and at each multiple of 25 (25, 50, 75 and so on); a count of 0 never
     * qualifies.
     */
    private void updateReviewCounter() {
        AppPreferences.incrementTopicCount();

        if (AppPreferences.getTopicCount() != 0 && (AppPreferences.getTopicCount() == 10 || AppPreferences.getTopicCount() % 25 == 0)) {
            AppPreferences.setToShowRateTheApp(true);
        }
    }

    /**
     * A new PopupWindow wraps the same popup content each call, and the URL is loaded into the
     * popup WebView before the show-or-toggle decision.
     */
    private void showPopupPage(String trimmedUrl) {
        popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWebView.loadUrl(trimmedUrl);
        // A dismissal from outside touches also resets the container and popupShowing through
        // dismissPopup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissPopup();
            }
        });

        // When a popup is already up, this call only dismisses it; a second tap is needed to open
        // the new one.
        if (!popupShowing) {
            popupContainer.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(popupContent, Gravity.CENTER_HORIZONTAL, 0, -40);
            popupShowing = true;
            // Close the popup automatically after 15 seconds, unless another one has replaced it
            final PopupWindow shownPopup = popupWindow;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The timer belongs to the popup it was created for. If another popup has
                    // since replaced popupWindow, it leaves that one alone.
                    if (popupWindow != shownPopup) {
                        return;
                    }
                    popupWindow.dismiss();
                    popupContainer.setVisibility(View.INVISIBLE);
                    popupShowing = false;
                }
            }, 15000);
        } else {
            dismissPopup();
        }
    }

    /**
     * Safe to call before any popup exists; it hides the dim container and clears the flag.
     */
    private void dismissPopup() {
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupContainer.setVisibility(View.INVISIBLE);
            popupShowing = false;
        }
    }

    private void openPurchaseScreen() {
        Intent intent = new Intent(hostActivity, PurchaseActivity.class);
        intent.putExtra("show_carousel", false);
        // Started from the host activity, so the result for request code 2 goes to the activity,
        // not to this fragment.
        hostActivity.startActivityForResult(intent, 2);
    }

    private void processSourcePage(final WebView view, String checkUrl) {
        try {
            if (!checkUrl.contains("source")) {
                view.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML);");
            } else {


                // Drop the "source://" prefix to get the page HTML
                String pageHtml = URLDecoder.decode(checkUrl, "UTF-8").substring(9);

                Document doc = Jsoup.parse(pageHtml);
                ArrayList<Element> nodeList = doc.select("textarea");
                HashMap<String, String> map = new HashMap<>();

                HashMap<String, HashMap<String, String>> commonNote = new HashMap<>();
                for (Element node : nodeList) {
                    // Values are read from the value attribute, which loadPageWithNotes also sets;
                    // text typed into the page reaches the capture only if page script copies it
                    // there.
                    map.put(node.id(), node.attr("value"));
                }
                commonNote.put(this.topicDisplayName, map);

                saveNotesJson(map);
                // Exit path from handleBack: the flag is cleared first, then the fragment is
                // popped immediately once the notes are saved.
                if (savingOnExit) {
                    savingOnExit = false;
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStackImmediate();
                    }
                } else if(savingNote){
                    Toast toast = Toast.makeText(hostActivity,"Note saved!",Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {

                    int lastIndex = topicUrl.lastIndexOf('/');
                    String topicPath = topicUrl.substring(0, lastIndex);
                    lastIndex = topicPath.lastIndexOf('/');
                    topicPath = topicPath.substring(0, lastIndex);

                    // Get previous path
                    lastIndex = topicPath.lastIndexOf('/');
                    topicPath = topicPath.substring(0, lastIndex);
                    topicPath = topicPath.substring(0, topicPath.length() - 1) + queryTopic(targetId).getTopicHiddenId();

                    String fileData = FileHelper.readFile(hostActivity, topicPath.substring("file://".length()));

                    Document contentDoc = Jsoup.parse(fileData);
                    ArrayList<Element> tables = contentDoc.select("table");
                    for (Element table : tables) {
                        // Only divs inside tables whose id contains "note" followed by digits are
                        // candidates, and only those whose id matches a textarea id get that
                        // textarea's value as text.
                        ArrayList<Element> divList = table.select("div[id~=note[0-9]+]");
                        for (Element node : divList) {
                            if(map.containsKey(node.id()))
                            node.text(map.get(node.id()));
                        }

                    }

                    // The filled document becomes Notes/newFile.html, the file the delayed step
                    // below loads and prints.
                    writeNewFileHtml(contentDoc);

                    // The visible page is reloaded with the saved values while the print copy is
                    // prepared.
                    loadPageWithNotes(view, topicUrl);
                    // After a fixed 2000 ms delay, the print copy is loaded and the print dialog
                    // is opened on it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            String newfile = hostActivity.getFilesDir() + "/Notes/newFile.html";
                            view.clearHistory();
                            // Scale 1 with wide viewport and overview mode fits the whole page
                            // width on screen before the print adapter is created.
                            view.setInitialScale(1);
                            view.getSettings().setUseWideViewPort(true);
                            view.getSettings().setLoadWithOverviewMode(true);
                            view.loadUrl("file://" + newfile);

                            PrintManager printManager = (PrintManager) hostActivity.getSystemService(Context.PRINT_SERVICE);
                            String jobName = getString(R.string.app_name) + "_Print";
                            PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(jobName);

                            if (printManager != null) {
                                printManager.print(jobName, printAdapter,
                                        new PrintAttributes.Builder().build());
                            }
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the backup document: an envelope with customer id, product key, platform fields and a
     * subTopics array. When the file exists, its array is kept and this topic's entry is replaced
     * in place or appended. The envelope fields are always rewritten from current values.
     */
    private void saveNotesJson(HashMap<String, String> notes) {
        JSONObject jsonObj = new JSONObject();
        JSONArray commonNotes = new JSONArray();
        JSONArray subTopics = new JSONArray();
        JSONObject subTopicObj = new JSONObject();
        try {
            jsonObj.put("customer_id", AppPreferences.getSkyscapeCustomerId());
            jsonObj.put("lonestar_product_key", getResources().getString(R.string.product_key_name));
            jsonObj.put("sml_product_key", "");
            jsonObj.put("platform", "LS");
            jsonObj.put("backup_from", "and");
            // One entry holds subTopicName plus one key per textarea id: notes {note1:"a"} for
            // topic "Fever" give {"subTopicName":"Fever","note1":"a"}.
            JSONObject commonNoteJson = new JSONObject();
            JSONObject rowJson = new JSONObject();
            commonNoteJson.put("subTopicName", topicDisplayName);
            for (Iterator<String> iterator = notes.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                System.out.println("Key = " + key + ", Value = " + notes.get(key));

                commonNoteJson.put(key, notes.get(key));

            }
            commonNotes.put(commonNoteJson);

            String filePath = hostActivity.getFilesDir()+"/Notes/"+"latest_common.json";
            if (new File(filePath).exists()) {
                JSONObject object = new JSONObject(FileHelper.readFile(hostActivity, filePath));
                JSONArray jsonArray = object.getJSONArray("subTopics");
                // The entry for this topic is replaced at the index of its first match, so entries
                // for other topics are left untouched.
                if(findSubTopicIndex(jsonArray) != -1)
                {
                    jsonArray.put(findSubTopicIndex(jsonArray), commonNoteJson);

                }
                else{
                    jsonArray.put(commonNoteJson);
                }
                jsonObj.put("subTopics", jsonArray);
            }
            else
            {
                // With no existing file, the new file holds only this topic's entry.
                jsonObj.put("subTopics", commonNotes);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // the notes file stays as it is rather than be written without its notes
            return;
        }

        String fileName = "latest_common.json";
        String newFolderPath = hostActivity.getFilesDir()+"/Notes";
        File newFolder = new File(newFolderPath);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }

        File file = new File(newFolder, fileName);


            try {
                // createNewFile does nothing for an existing file and FileOutputStream truncates
                // it, so the JSON is fully rewritten each save.
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                OutputStreamWriter outStreamWriter = new OutputStreamWriter(out);
                outStreamWriter.append(jsonObj.toString());
                outStreamWriter.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }


    }

    /**
     * Any old copy is deleted first, and synchronized keeps two writes on this fragment from
     * interleaving.
     */
    private synchronized void writeNewFileHtml(Document doc) {
        String filePath = hostActivity.getFilesDir() + "/Notes/newFile.html";
        if (FileHelper.exists(filePath)) {
            new File(filePath).delete();
        }
        File folder = new File(hostActivity.getFilesDir() + "/Notes/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, "newFile.html");
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            OutputStreamWriter outStreamWriter = new OutputStreamWriter(out);
            outStreamWriter.append(doc.outerHtml());
            outStreamWriter.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks each finished load. currentUrl is set before saveHistory because buildHistoryItem
     * reads it, and the toolbar shows the page's own document title when there is one.
     */
    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            currentUrl = url;
            if (view.getTitle() != null) toolbar.setTitle(view.getTitle());

            // Pages whose URL contains "nodata" are not logged as viewed, but the one-shot flag is
            // still cleared.
            if(trackPageView && view.getTitle() != null) {
                if (!url.toLowerCase().contains("nodata")) {
                    trackTopicViewed(view.getTitle());
                }
                trackPageView = false;
            }
            // One exception logs and skips the remaining steps for this load.
            try {
                saveHistory();
                updateBookmarkState();
                // topicTitle is reset to the display name so the note file lookups in
                // loadHighlights and the dialogs use it.
                topicTitle = topicDisplayName;
                loadHighlights();
                // When both on-load flags are set, only the text note editor opens.
                if (openNotesOnLoad && !notesOpenedOnLoad) {
                    openNotesEditor(true);
                    notesOpenedOnLoad = true;
                } else if (openAudioNotesOnLoad && !notesOpenedOnLoad) {
                    openAudioNotesDialog(true);
                    notesOpenedOnLoad = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Prints each starting URL to standard output; no state changes.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.print(url);

        }

        /**
         * Both overloads route through handleUrlOverride, so the newer request form and the older
         * string form give the same result.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


            final String url = request.getUrl().toString();
            return handleUrlOverride(view, url);

        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrlOverride(view, url);
        }
    }

    // Highlights the page text that has text or audio notes attached.
    private void loadHighlights() {

        // Looks for this topic's .txt and .m4a note files and highlights the note title in the
        // page with a colour per type. Called after each page finish and again in onResume.
        String notesProductUUID = getResources().getString(R.string.productUUID);

        try {
            File[] files = {new File(StoragePaths.getNoteFilePath(appContext, notesProductUUID, topicTitle, ".txt")),
                    new File(StoragePaths.getNoteFilePath(appContext, notesProductUUID, topicTitle, ".m4a"))};
            for (File file : files) {
                if (!file.exists()) continue;
                // Underscores in the file name become colons, and the extension is removed, giving
                // the text searched for in the page.
                String fileName = file.getName().replace('_', ':');
                String noteTitle = "";
                String noteLink = "";
                String colorHex = "#";

                if (fileName.contains(".txt")) {
                    noteTitle = fileName.replace(".txt", "");
                    // The alpha byte is masked off before the hex string is built: 0xFFFFEB3B
                    // becomes 0xFFEB3B, giving "#ffeb3b".
                    int color = ContextCompat.getColor(hostActivity, R.color.highlight_notes) & 0x00FFFFFF;
                    colorHex = "#" + Integer.toHexString(color);

                    noteLink = "notes:" + noteTitle;
                } else if (fileName.contains(".m4a")) {
                    noteTitle = fileName.replace(".m4a", "");
                    int color = ContextCompat.getColor(hostActivity, R.color.highlight_voice_notes) & 0x00FFFFFF;
                    colorHex = "#" + Integer.toHexString(color);

                    noteLink = "voice_notes:" + noteTitle;
                }
                // The link target is "notes:" or "voice_notes:" plus the title, so tapping a
                // highlight opens the matching dialog through handleUrlOverride.
                highlightText(noteTitle, colorHex, noteLink);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void highlightText(String noteTitle, String colorHex, String noteLink) {
        // Escape values placed inside JavaScript string literals
        noteTitle = noteTitle.replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are escaped before quotes; the reverse order would double the backslashes
        // just added for quotes.
        noteLink = noteLink.replace("\\", "\\\\").replace("'", "\\'");
        // The script turns designMode on, starts the selection at the top of the body, and for
        // each match of the text applies the colour and a link, then collapses the selection to
        // the end so the next find moves past it. Pages without window.find fall back to
        // createTextRange with the same steps.
        String javascript = "var text='" + noteTitle + "';" +
                "if (window.find) " +
                "{document.designMode ='on';var sel = window.getSelection();sel.collapse(document.body, 0);while (window.find(text)) { document.execCommand('HiliteColor', false, '" + colorHex + "'); " +
                "document.execCommand('createLink', true, '" + noteLink + "');" +
                "sel.collapseToEnd();}document.designMode = 'off';} " +
                "else if (document.body.createTextRange) { var textRange = document.body.createTextRange(); " +
                "while (textRange.findText(text)) {textRange.execCommand('BackColor', false, '" + colorHex + "'); " +
                " textRange.execCommand('createLink', true, '" + noteLink + "');" +
                "textRange.collapse(false);}}";

        webView.evaluateJavascript("javascript:" + javascript, null);

    }

    /**
     * Any dialog tagged "dialog" is removed in the same transaction, so only one note dialog
     * exists. The target fragment with request code 9 lets onActivityResult reload the page after
     * a deletion.
     */
    public void openNotesEditor(boolean isOpenNewNote) {
        Bundle args = new Bundle();
        args.putString("notes_title", topicTitle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        NoteEditorDialogFragment nf = new NoteEditorDialogFragment();
        nf.setArguments(args);
        nf.setTargetFragment(TopicFragment.this, 9);
        nf.show(transaction, "dialog");
    }

    /**
     * Forwards to openAudioNotesDialog; the voice editor has no separate form.
     */
    public void openVoiceNotesEditor(boolean isOpenNewNote) {
        openAudioNotesDialog(isOpenNewNote);
    }

    /**
     * Opens the audio note dialog for the whole topic. No target fragment is set, so it sends no
     * result back here.
     */
    private void openAudioNotesDialog(boolean isOpenNewNote) {
        Bundle args = new Bundle();
        args.putString("notes_title", topicTitle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        AudioNoteFragment nf = new AudioNoteFragment();
        nf.setArguments(args);
        nf.show(transaction, "dialog");
    }

    /**
     * Opened from a highlighted "voice_notes:" link: the category and section text tell the dialog
     * the note belongs to that section, not to the whole topic.
     */
    private void openVoiceNotesDialog(String sectionText) {
        Bundle args = new Bundle();
        args.putString("notes_title", topicTitle);
        args.putString("notes_category", "section_notes");
        args.putString("section_text", sectionText);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        AudioNoteFragment nf = new AudioNoteFragment();
        nf.setArguments(args);
        nf.show(transaction, "dialog");
    }

    /**
     * Opens the text note dialog in the same way as openNotesEditor, with request code 9 so a
     * deletion reloads the page.
     */
    private void openNotesDialog() {
        Bundle args = new Bundle();
        args.putString("notes_title", topicTitle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        NoteEditorDialogFragment nf = new NoteEditorDialogFragment();
        nf.setArguments(args);
        nf.setTargetFragment(TopicFragment.this, 9);
        nf.show(transaction, "dialog");
    }

    /**
     * The repository key joins the product key and the edition with a dot, for example "P.E2". The
     * edition is the purchased one when the user has any access, and the current title's sample
     * otherwise. The result is null when the host has no repository.
     */
    private Topic queryTopic(String targetId) {
        TitleManagerClient repository = topicDataHost.getRepository();
        Topic topic = null;
        String customerId = AppPreferences.getSkyscapeCustomerId();
        String productkey = getResources().getString(R.string.product_key_name);
        if (repository != null) {
            final Boolean hasAccess = com.telbeza.lonestar.util.AppUtils.getInstance(hostActivity).hasAnyAccess();
            String edition = hasAccess ? AppPreferences.getPurchasedEdition() : BaseActivity.currentTitle.getSample();

            topic = repository.getTopicByKey(customerId, productkey + "." + edition, targetId, hasAccess);
        }
        return topic;
    }

    /**
     * Same edition and key selection as queryTopic, but looks the topic up by its content-relative
     * path from buildHistoryItem.
     */
    private Topic queryTopicByPath(String trimmedUrl) {
        TitleManagerClient repository = topicDataHost.getRepository();
        Topic topic = null;
        String customerId = AppPreferences.getSkyscapeCustomerId();
        String productkey = getResources().getString(R.string.product_key_name);
        if (repository != null) {
            final Boolean hasAccess = com.telbeza.lonestar.util.AppUtils.getInstance(hostActivity).hasAnyAccess();
            String edition = hasAccess ? AppPreferences.getPurchasedEdition() : BaseActivity.currentTitle.getSample();

            topic = repository.getTopicByUrl(customerId, productkey + "." + edition, trimmedUrl, hasAccess);
        }
        return topic;
    }

    /**
     * Steps by 2 points with no upper limit. Decreasing happens only from 10 or above, so 10 goes
     * to 8, while 9 or 8 stay unchanged. The reload makes the page render at the new default size.
     */
    public void changeFontSize(boolean increase) {
        int size = AppPreferences.getTopicWebviewFontSize();

        if (increase) {
            size = size + 2;
        } else if (size >= 10) {
            size = size - 2;
        }
        AppPreferences.setTopicWebviewFontSize(size);
        webSettings.setDefaultFontSize(size);
        webView.reload();
    }

    // Handle Action Bar item clicks here.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home releases through the static navigator. Favourites opens the popup menu anchored on
        // the action's view, and search hides the page behind the search panel.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            navigationCallback.onMediaRelease();
            return true;
        } else if (itemId == R.id.action_favourites) {
            View menuItemView = hostActivity.findViewById(R.id.action_favourites);
            showFavouritesMenu(menuItemView, item);
            return true;
        } else if (itemId == R.id.topic_action_search) {
            showSearchView();
            // Set after the panel is shown, so the keyboard neither resizes nor pans the layout
            // while searching from the toolbar.
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Slides the toolbar back into place and repaints note highlights, picking up notes added or
     * deleted while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        resumed = true;
        loadHighlights();
    }


    /**
     * Shows the side-panel icon as the up button. Its click releases through the navigator and
     * closes the circle menu.
     */
    public void showNavigationBack() {
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_show_sidepanel);
        actionBar.setHomeActionContentDescription(R.string.show_index_list_description);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationCallback.onMediaRelease();
                hideCircleMenu();
            }
        });


    }

    public String getClassName() {
        return TopicFragment.class.getSimpleName();
    }


    /**
     * Removes both the home icon and the up affordance from the action bar.
     */
    public void hideNavigationBack() {
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Package-private factory; unlike newInstanceWithNavigator it leaves the static navigator as
     * it was.
     */
    static TopicFragment newInstance(String url, String topicDisplayName, String anchor, String targetId,
                                            boolean openNotesOnLoad, boolean openAudioNotesOnLoad) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putString("topic_url", url);
        args.putString("topic_displayName", topicDisplayName);
        args.putString("anchor", anchor);
        args.putString("target_id", targetId);
        args.putBoolean("Notes", openNotesOnLoad);
        args.putBoolean("AudioNotes", openAudioNotesOnLoad);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the static navigator before building the arguments; every instance uses the navigator
     * set last.
     */
    public static TopicFragment newInstanceWithNavigator(String url, String topicDisplayName, String anchor, String targetId,
                                                         boolean openNotesOnLoad, boolean openAudioNotesOnLoad, MediaCallback navigator) {
        TopicFragment fragment = new TopicFragment();
        navigationCallback = navigator;
        Bundle args = new Bundle();
        args.putString("topic_url", url);
        args.putString("topic_displayName", topicDisplayName);
        args.putString("anchor", anchor);
        args.putString("target_id", targetId);
        args.putBoolean("Notes", openNotesOnLoad);
        args.putBoolean("AudioNotes", openAudioNotesOnLoad);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the note editor uses request 9. A deleted note reloads the page so its highlight
        // disappears.
        if (requestCode == 9 && data != null) {
            String notesAction = data.getStringExtra("notes_action");
            if (notesAction != null && notesAction.equals("action_deleted")) {
                webView.reload();
            }
        }
    }

    /**
     * The base onAttach(Context) calls this overload when an activity hosts the fragment, so
     * hostActivity and appContext are both set before onCreate.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    /**
     * Reads the tablet and interactive-form flags before onCreateView, since setupWebView and
     * configureToolbar read them. appContext is cast to an AppCompatActivity to set the resize
     * mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        interactiveForm = getResources().getBoolean(R.bool.InteractiveForm);
        setHasOptionsMenu(true);
        ((AppCompatActivity) appContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        loadCustomFont(hostActivity);
        // Runs once per fragment creation, not once per page load.
        updateReviewCounter();

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isAdded()) {
            // The menu is cleared first so this fragment's items replace any the host added. The
            // star comes from the favourites store, keyed by the display name.
            menu.clear();
            inflater.inflate(R.menu.topic_toolbar_menu, menu);
            MenuItem bookmark = menu.findItem(R.id.action_favourites);
            MenuItem action_content_search = menu.findItem(R.id.topic_action_search);
            bookmark.setChecked(AppUtils.isFavorite(topicDisplayName));
            bookmark.setIcon(bookmark.isChecked() ? getResources().getDrawable(R.drawable.ic_baseline_star_24px) : getResources().getDrawable(R.drawable.ic_round_star_border_24px));
            AppUtils.tintMenuIcon(appContext, bookmark, R.color.Gray50);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TopicBinding.inflate(inflater, container, false);

        // Analytics must exist before setupWebView, because listeners created there log events.
        analytics = FirebaseAnalyticsManager.getInstance();
        setupWebView(inflater);
        setupSearchViews();

        // Set after the first load has been issued; it is read only in later callbacks such as
        // history and favourites, which run after this method returns.
        topicDataHost = (RepositoryProvider) hostActivity;

        // The back key steps back through page history while there is one and otherwise falls
        // through to default handling.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        setupMenuButtons();
        return binding.getRoot();
    }

    /**
     * Binds the elastic-menu buttons to the shared click listener and keeps revealCard and
     * mainLayout for the reveal animation and the search toggle.
     */
    private void setupMenuButtons() {
        ImageButton btnMenu;
        ImageButton notesButton;
        ImageButton voiceNotesButton;
        ImageButton btnIncFont;
        ImageButton btnDecFont;
        ImageButton btnSearch;

        btnMenu = binding.elasticMenu.elasticMenuLauncher;
        revealCard = binding.elasticMenu.elasticMenuCardContainer;
        notesButton = binding.elasticMenu.notesMenuIcon;
        voiceNotesButton = binding.elasticMenu.voiceNotesMenuIcon;
        btnIncFont = binding.elasticMenu.fontPlusMenuIcon;
        btnDecFont = binding.elasticMenu.fontMinusMenuIcon;
        btnSearch = binding.elasticMenu.searchMenuIcon;
        mainLayout = binding.elasticMenu.menuBarLayout;

        notesButton.setOnClickListener(toolbarClickListener);
        voiceNotesButton.setOnClickListener(toolbarClickListener);
        btnIncFont.setOnClickListener(toolbarClickListener);
        btnDecFont.setOnClickListener(toolbarClickListener);
        btnSearch.setOnClickListener(toolbarClickListener);
        // The launcher toggles the circle menu based on the card's current visibility.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (revealCard.getVisibility() == View.VISIBLE) {
                    hideCircleMenu();
                } else {
                    showCircleMenu();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the speech engine, if one was created for pronunciation, when the fragment is
        // destroyed.
        if (tts != null) {
            tts.shutdown();
        }
        binding = null;
    }

    /**
     * Back handling has three stages: close search if it is open, then step back through page
     * history, then leave the topic. In interactive-form builds, leaving first captures and saves
     * the form, and processSourcePage pops the fragment; otherwise the host activity finishes.
     */
    public void handleBack() {
        if (searchView.getVisibility() == View.VISIBLE) {

            showContentView();
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if(interactiveForm) {
                    savingOnExit = true;
                    requestPageSource();
                }else{
                    hostActivity.finish();
                }
            }
        }
    }

    /**
     * Returns false while a save-before-exit is pending, so callers can wait for processSourcePage
     * to pop the fragment.
     */
    public boolean isNotExiting() {
        return !savingOnExit;
    }
}
