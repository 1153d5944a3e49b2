/*
 * Hosts a JavaScript-enabled WebView that loads the account registration page and watches its
 * navigations for a return link. When a navigation URL contains "telbeza", its '#' and '&'
 * separated pieces are scanned for a customer ID and username. These are saved to AppPreferences,
 * and the activity then finishes with result code 7 and extras about a pending voucher redemption.
 * SSL errors are handled by checking the server certificate against the one held by
 * SslCertificateHolder. The back key steps through WebView history before it leaves the activity.
 */
package com.telbeza.lonestar.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ProgressBar

import com.telbeza.Lonestar.hlthassm.R
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager
import com.telbeza.lonestar.helpers.AppPreferences
import com.telbeza.lonestar.helpers.AppUtils
import com.telbeza.lonestar.helpers.StoreChecker
import com.telbeza.lonestar.service.security.SslCertificateHolder

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SignatureException
import java.security.cert.CertificateException
import java.util.HashMap
import java.util.Locale
import java.util.StringTokenizer

class RegistrationVoucher : BaseActivity() {
    /**
     * Read from the "From Login" extra. It decides whether the result asks for a redeem dialog or
     * carries the voucher code.
     */
    private var fromLogin = false
    /**
     * Copied from the launching intent and echoed back in the result. Redemption extras are added
     * only when this is true.
     */
    private var redeemAttempted = false
    private lateinit var registrationWebView: WebView
    private lateinit var mContext: Context
    private lateinit var closeButton: ImageButton
    /**
     * Always "Register", as set in onCreate, and returned as the voucherCode extra.
     */
    private lateinit var voucherCode: String
    private lateinit var loadingProgressBar: ProgressBar
    /**
     * Only "success_register" sets result code 7 with extras. Any other value just finishes,
     * leaving the caller with the default canceled result.
     */
    private fun finishWithResult(result: String) {
        when (result) {
            "success_register" -> {
                val mIntent = Intent()
                mIntent.putExtra("account_link_action", "link")
                mIntent.putExtra("isVoucherRedeemAttempted", redeemAttempted)
                if (redeemAttempted) {
                    if (fromLogin) {
                        mIntent.putExtra("askForRedeemDialog", true)
                    } else {
                        mIntent.putExtra("voucherCode", voucherCode)
                    }
                }
                setResult(7, mIntent)
            }
        }
        finish()
    }

    private fun setupWebView() {
        registrationWebView.settings.javaScriptEnabled = true
        registrationWebView.settings.domStorageEnabled = true
        registrationWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        registrationWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the spinner after every finished page load, including later navigations
                // inside the WebView.
                loadingProgressBar.visibility = View.GONE
            }

            // Proceeds only if the server certificate is signed by the pinned CA certificate and has no other fault.
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {
                // Becomes true only when verify returns without throwing. Each listed exception
                // falls back to the default handling instead.
                var secured: Boolean
                val webCertificate = error.certificate
                val localCertificate = SslCertificateHolder.getInstance(this@RegistrationVoucher)
                    .parseCertificate(webCertificate)
                val expectedCertificate = SslCertificateHolder.getInstance(this@RegistrationVoucher).certificate
                // The default handler cancels the load when a certificate is missing or when
                // isOnlyUntrusted returns false.
                if (localCertificate == null || expectedCertificate == null || !SslCertificateHolder.isOnlyUntrusted(error)) {
                    super.onReceivedSslError(view, handler, error)
                    return
                }
                try {
                    // Throws unless localCertificate's signature verifies with the pinned
                    // certificate's public key.
                    localCertificate.verify(expectedCertificate.publicKey)
                    secured = true
                } catch (e: CertificateException) {
                    secured = false
                    super.onReceivedSslError(view, handler, error)
                    e.printStackTrace()
                } catch (e: NoSuchAlgorithmException) {
                    secured = false
                    super.onReceivedSslError(view, handler, error)
                    e.printStackTrace()
                } catch (e: InvalidKeyException) {
                    secured = false
                    super.onReceivedSslError(view, handler, error)
                    e.printStackTrace()
                } catch (e: NoSuchProviderException) {
                    secured = false
                    super.onReceivedSslError(view, handler, error)
                    e.printStackTrace()
                } catch (e: SignatureException) {
                    secured = false
                    super.onReceivedSslError(view, handler, error)
                    e.printStackTrace()
                }
                // When verification failed, super was already called in the catch block, so
                // nothing more happens here.
                if (secured) {
                    handler.proceed()
                }
            }

            // Both overloads feed the same parser, and the String form is the one older Android
            // versions call. Returning true stops the WebView from loading the URL.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request!!.url.toString()
                return handleRegistrationUrl(url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleRegistrationUrl(url!!)
            }
        }
    }

    private fun saveCredentials(customerId: String, username: String) {
        AppPreferences.setSkyscapeAccountLink(true)
        AppPreferences.setSkyscapeCustomerId(customerId)
        AppPreferences.setSkyscapeUsername(username)
    }

    private fun handleRegistrationUrl(url: String): Boolean {
        if (url.lowercase(Locale.ROOT).contains("telbeza")) {
            val tokens = StringTokenizer(url, "#&")
            var customerId = ""
            var username = ""
            while (tokens.hasMoreTokens()) {
                val token = tokens.nextToken()
                // substring(2) treats the key as sitting at the token's start, and a later
                // matching token overwrites an earlier one. "c=" is tested first, so a token
                // containing both keys goes to the customer ID.
                if (token.lowercase(Locale.ROOT).contains("c=")) {
                    customerId = token.substring(2)
                } else if (token.lowercase(Locale.ROOT).contains("u=")) {
                    username = token.substring(2)
                }
            }
            // Blank or missing values skip saving and the result, yet the activity still finishes
            // below.
            if (customerId.trim().isNotEmpty() && username.trim().isNotEmpty()) {
                saveCredentials(customerId, username)
                finishWithResult("success_register")
            }
            finish()
            return true
        }
        return false
    }

    private fun showNoInternetDialog() {
        val title = resources.getString(R.string.shortName)
        val message = "Please Connect to Internet and Try Again!"
        val builder = AlertDialog.Builder(this@RegistrationVoucher)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(
            "OK"
        ) { dialog, which ->
            dialog.dismiss()
            // OK dismisses the dialog and also closes the activity.
            finish()
        }
        builder.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration_voucher_webview)

        mContext = this@RegistrationVoucher
        redeemAttempted = intent.getBooleanExtra("isVoucherRedeemAttempted", false)
        // Defaults to true when the extra is absent, so callers that omit it get the redeem-dialog
        // path.
        fromLogin = intent.getBooleanExtra("From Login", true)
        registrationWebView = findViewById(R.id.registration_webview)
        closeButton = findViewById(R.id.btn_close)
        loadingProgressBar = findViewById(R.id.loading_indicator)

        // Set before any URL can be handled, so finishWithResult never reads an uninitialized
        // lateinit.
        voucherCode = "Register"
        // Must run before loadUrl so the client intercepts the first navigation and any SSL error.
        setupWebView()
        // Loads the page only when StoreChecker.isStoreReady returns true. Otherwise the spinner
        // is hidden and the offline dialog is shown.
        if (StoreChecker.isStoreReady(mContext)) {
            val androidId = AppUtils.getAndroidId(
                applicationContext
            )
            // The device's Android ID is sent as the deviceid query parameter.
            val url =
                "https://myaccount.portal.example/registration?appcode=LS&devicetype=Android&os=and&deviceid=$androidId"
            registrationWebView.loadUrl(url)
        } else {
            loadingProgressBar.visibility = View.GONE
            showNoInternetDialog()
        }
        closeButton.setOnClickListener {
            finish()
        }
        // Logged on every onCreate, including recreation, with an empty parameter map.
        FirebaseAnalyticsManager.getInstance().logEvent("Opened_Register_Screen", HashMap())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks the WebView's history first. Only at its start does the key reach the default
        // handling and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((registrationWebView.canGoBack())) {
                registrationWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
