package com.telbeza.lonestar;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the part of a WebView that Robolectric's leaves out for the app's own pages: a file:// page
 * that is asked for loads, its title is the document's title, and the page's client hears that it
 * started and finished, as on a device. Nothing is rendered and no JavaScript runs.
 */
@Implements(WebView.class)
public class ShadowPageLoads extends ShadowWebView {

    @RealObject
    private WebView view;

    private String title;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (!url.startsWith("file://")) {
            return;
        }
        String path = url.substring("file://".length()).replaceAll("#.*", "");
        try {
            // Case-insensitive, with dot matching newlines, so a title split over lines is found.
            // The lazy match stops at the first closing tag.
            Matcher m = Pattern.compile("(?is)<title>(.*?)</title>")
                    .matcher(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            title = m.find() ? m.group(1).trim() : null;
        } catch (Exception e) {
            // An unreadable page keeps the previous page's title, and the client hears nothing.
            return;
        }
        // Posted, so the client hears of the page only after loadUrl returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(view, url, null);
                client.onPageFinished(view, url);
            }
        });
    }

    @Implementation
    @Override
    protected String getTitle() {
        return title;
    }
}
