/*
 * Shows either an HTML string or a URL in a WebView, chosen by the is_html_data extra, with an
 * optional footer navigation toolbar and close button. In HTML mode it can close itself after a
 * number of seconds, and it can show a do-not-show link that stores a preference before closing.
 * In URL mode it shows a dialog instead of loading when offline and the URL starts with http. The
 * inner client toggles a progress bar around page loads, decides which SSL errors are let through
 * by checking against the certificate from SslCertificateHolder, and routes link navigation
 * through handleUrl.
 */
package com.telbeza.lonestar.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.binding.WebViewBinding;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.AppUtils;
import com.telbeza.lonestar.helpers.NetworkUtils;
import com.telbeza.lonestar.service.security.SslCertificateHolder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

public class WebViewActivity extends BaseActivity {
    private WebViewBinding binding;
    private boolean isHtmlData;
    /**
     * Read from intent extras in onCreate; isCloseEnabled defaults to true, the other flags to
     * false.
     */
    private boolean isBottomToolbarEnabled;
    private boolean isCloseEnabled;
    private boolean showDoNotShowText;
    /**
     * Seconds before an HTML page closes itself; 0, the default, disables the timer.
     */
    private long autoHideDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WebViewBinding.inflate(
                getLayoutInflater());
        setContentView(binding.getRoot());

        binding.webView.getSettings().setJavaScriptEnabled(true);
        // The client is set before either load call below, so the first page already goes through
        // its progress, SSL and link handling.
        binding.webView.setWebViewClient(new SslAwareWebViewClient());
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        binding.webView.getSettings().setAllowFileAccess(true);
        Intent intent = getIntent();
        isHtmlData = intent.getBooleanExtra("is_html_data", false);
        isBottomToolbarEnabled = intent.getBooleanExtra("is_bottom_toolbar_enable",false);
        isCloseEnabled = intent.getBooleanExtra("is_close_enable",true);

        if (isHtmlData) {
            //For html string
            String data = intent.getStringExtra("web_view_data");
            binding.webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            autoHideDuration = intent.getLongExtra("web_view_auto_hide_duration",0);
            // Example: an extra of 5 posts finish after 5 * 1000 = 5000 ms.
            if(autoHideDuration != 0){
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(runnable, autoHideDuration*1000);
            }
            showDoNotShowText = intent.getBooleanExtra("show_do_not_show_text",false);
            if(showDoNotShowText){
                binding.doNotShowText.setVisibility(View.VISIBLE);
            }   else {
                binding.doNotShowText.setVisibility(View.GONE);
            }
        } else {
            //For html link
            String url = intent.getStringExtra("web_view_url");
            NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
            // Only URLs starting with http are blocked offline; any other URL is still loaded
            // without a network.
            if(!networkUtils.isNetworkAvailable() && url.startsWith("http")) {
                showNoInternetDialog();
            }else {
                binding.webView.loadUrl(url);
            }
        }

        if(isBottomToolbarEnabled) {
            binding.footerToolbar.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the footer's space reserved in the layout.
            binding.footerToolbar.setVisibility(View.INVISIBLE);
        }

        if(isCloseEnabled){
            binding.closeButton.setVisibility(View.VISIBLE);
        } else {
            binding.closeButton.setVisibility(View.GONE);
        }

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        binding.doNotShowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.setDoNotShowCustomVoucherSplash(true);
                finish();
            }
        });

        binding.navigationForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.webView.goForward();
            }
        });

        binding.navigationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.webView.goBack();
            }
        });

        binding.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.webView.reload();
            }
        });

        binding.toolbarCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the BACK key and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && binding.webView.canGoBack()) {
            binding.webView.goBack();
            return true;
        }
        // If it wasn't the BACK key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Inner, non-static class so its callbacks can reach binding and the activity's methods.
     */
    private class SslAwareWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            binding.progressBar.setVisibility(View.GONE);
            binding.webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            binding.progressBar.setVisibility(View.VISIBLE);
            binding.webView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load proceeds only when both certificates parse, isOnlyUntrusted accepts the
            // error, and the presented certificate's signature verifies with the public key of the
            // certificate from SslCertificateHolder. A verify exception or any other case falls
            // back to the superclass handling.
            Certificate cert = SslCertificateHolder.getInstance(WebViewActivity.this).parseCertificate(error.getCertificate());
            Certificate pinnedCert = SslCertificateHolder.getInstance(WebViewActivity.this).getCertificate();

            if (cert != null && pinnedCert != null && SslCertificateHolder.isOnlyUntrusted(error)) {

                try {
                    cert.verify(pinnedCert.getPublicKey());
                    handler.proceed();
                } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                    super.onReceivedSslError(view, handler, error);
                    e.printStackTrace();
                }
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        /**
         * Both overloads, the WebResourceRequest one used on newer Android versions and the String
         * one on older ones, share handleUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final String url = request.getUrl().toString();
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }
    }

    //Shows no internet dialog
    private void showNoInternetDialog() {
        // Titled with the app's short name. The message is a fixed card-specific text when the
        // intent's card flag extra is true, else the check-internet string. OK cancels the dialog
        // and finishes, since nothing was loaded.
        String title = getResources().getString(R.string.shortName);
        String message = getIntent().getBooleanExtra("from_Medbeats_Card", false) ? "Internet connection required to view MedBeats" : getResources().getString(R.string.message_check_internet);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.label_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Returns true for every URL, so the WebView never continues a navigation on its own. http,
     * https and itms links stop the current load on the UI thread and go to
     * AppUtils.openInBrowser; itms is first rewritten to https, e.g. itms:x becomes https:x. Any
     * other scheme is loaded into the view directly. The progress bar shown here is hidden again
     * only on the browser path or by onPageFinished.
     */
    private boolean handleUrl(WebView view, String url) {
        binding.progressBar.setVisibility(View.VISIBLE);
        if (url.startsWith("itms:") || url.startsWith("http:") || url.startsWith("https:")) {
            final String targetUrl = url.startsWith("itms:") ? url.replace("itms:", "https:") : url;
            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.webView.stopLoading();
                    binding.progressBar.setVisibility(View.GONE);
                    AppUtils.openInBrowser(targetUrl, WebViewActivity.this);
                }
            });
        } else {
            view.loadUrl(url);
        }
        return true;
    }
}
