/*
 * Shows the in-app purchase screen for the current title and drives Google Play billing for it,
 * optionally with a horizontal product carousel and keyword search. onCreate picks the layout from
 * the show_carousel extra and connects a TitleManagerConnection; only after it reports connected
 * does the activity load the title and catalog into BaseActivity's shared fields, read config,
 * wire the views and start BillingManager, in that order. Billing results come back through one
 * callback object: queries fill the price text and lastPurchase, and a verified receipt ends the
 * activity with a result intent and a jump to HomeActivity. The purchase button's clickable state
 * is shared between the restore link and the verification callback to tell a restore apart from a
 * purchase.
 */
package com.telbeza.lonestar.activities

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.telbeza.Lonestar.hlthassm.R
import com.telbeza.lonestar.adapters.ProductAdapter
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager
import com.telbeza.lonestar.billing.BillingManager
import com.telbeza.lonestar.billing.BillingModel
import com.telbeza.lonestar.billing.BillingUtils
import com.telbeza.lonestar.callback.StatusCallback
import com.telbeza.lonestar.callback.TitleManagerClient
import com.telbeza.lonestar.callback.TitleManagerConnection
import com.telbeza.lonestar.helpers.DialogUtils
import com.telbeza.lonestar.helpers.NetworkUtils
import com.telbeza.lonestar.helpers.AppPreferences
import com.telbeza.lonestar.repository.models.InAppProduct
import com.telbeza.lonestar.repository.models.Product
import com.telbeza.lonestar.util.ProductSorter
import com.telbeza.lonestar.util.AppUtils
import it.sephiroth.android.library.tooltip.Tooltip

/**
 * All view fields are lateinit; the carousel-only ones (carouselView, carouselAdapter,
 * previousScreenButton, filterButton, filterTextView, searchView) are assigned only when
 * showCarousel is true, so other code must not touch them in the plain layout.
 */
class PurchaseActivity : BaseActivity() {

    private lateinit var closeButton: ImageView
    private lateinit var previousScreenButton: ImageView
    private lateinit var titleLogo: ImageView
    private lateinit var purchaseNowButton: Button
    private lateinit var restoreText: TextView
    private lateinit var purchaseRestoreMsgOne: TextView
    private lateinit var purchaseRestoreMsgTwo: TextView
    private lateinit var titleManager: TitleManagerConnection
    private lateinit var carouselView: RecyclerView
    private lateinit var carouselAdapter: ProductAdapter
    private lateinit var searchView: SearchView
    private lateinit var filterButton: ImageButton
    private lateinit var filterTextView: TextView
    /**
     * Read from the show_carousel intent extra in onCreate, defaulting to true; it chooses the
     * layout, whether the carousel is set up, and whether the sample-topics link is shown.
     */
    private var showCarousel: Boolean = false

    private var inAppPurchaseKey: String = ""
    /**
     * Starts as the current edition's product id, then may be replaced by the sku of the purchase
     * chosen in onQueryResult; restore verification and the result intent both use whatever value
     * it holds then.
     */
    private var currentProductId: String = ""
    /**
     * Set only in onQueryResult from the first entry of the sorted found purchases; the restore
     * link refuses to verify while it is null, and its original JSON becomes the receipt passed
     * back on finish.
     */
    private var lastPurchase: Purchase? = null
    private var shortName: String = ""
    private var currentPrice: String = ""
    private var customerId: String = ""
    private var productKeyName: String = ""
    /**
     * Filled by collectInAppProductIds and handed to BillingManager in runBilling, which is why
     * loadConfig has to run before runBilling.
     */
    private var inAppProductIds = arrayListOf<String>()
    private var skuDetailsList: ArrayList<SkuDetails>? = null

    /**
     * True from onStart until the next onPause; showBillingUnavailableDialog checks it so the
     * dialog is shown only while the activity is in that window.
     */
    private var isResumed: Boolean = false

    /**
     * Hides the soft keyboard only when some view holds focus, because the window token comes from
     * that focused view.
     */
    private fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Used after a verified purchase or restore: stores the action, receipt, customer id and
     * product id in an intent, sets it as the result with code 2, records the receipt with the
     * title store when one exists, calls onPermissionRetry, finishes, and then also starts
     * HomeActivity with that same intent.
     */
    private fun finishWithPurchaseResult(action: String, productId: String) {
        val customerId = AppPreferences.getSkyscapeCustomerId()
        val receiptData = lastPurchase?.originalJson

        val intent = Intent(this@PurchaseActivity, HomeActivity::class.java)
        intent.putExtra("inapp_purchase_action", action)
        intent.putExtra("receipt_data", receiptData)
        intent.putExtra("user_id", customerId)
        intent.putExtra("inapp_product_id", productId)
        setResult(2, intent)

        // With no lastPurchase, receiptData is null and nothing is recorded, yet the activity
        // still finishes and opens HomeActivity.
        if (!receiptData.isNullOrEmpty()) {
            recordPurchase(customerId, receiptData, productId)
        }
        onPermissionRetry()

        finish()

        startActivity(intent)
    }

    /**
     * Reached from the sample-topics link; the caller gets result code 2 with view_sample_topics
     * set, and unlike a purchase no new activity is started.
     */
    private fun finishWithSampleTopics() {
        val intent = Intent()
        intent.putExtra("view_sample_topics", true)
        setResult(2, intent)
        finish()
    }

    /**
     * Does nothing when the title manager is not connected, since getTitleStore then returns null.
     */
    private fun recordPurchase(userId: String, receiptData: String, productId: String) {
        getTitleStore()?.setUserData(userId, receiptData, productId)
    }

    /**
     * The three header controls (back arrow, filter button, header text) share one handler,
     * updateSearchVisibility, which toggles between search mode and purchase mode over the sorted
     * product list captured here. Any exception during setup is printed and swallowed, which can
     * leave the carousel fields unassigned.
     */
    private fun initCarousel(showCarousel: Boolean) {
        if (showCarousel) {
            try {
                carouselView = findViewById(R.id.carousel_recycler_view)
                carouselView.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
                val productSorter: ProductSorter = ProductSorter.getInstance(this)
                val productsList = productSorter.products
                carouselAdapter = ProductAdapter(this, productsList)
                carouselView.adapter = carouselAdapter

                previousScreenButton = findViewById(R.id.btn_previous)
                previousScreenButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateSearchVisibility(productsList)
                    }
                })

                filterButton = findViewById(R.id.btn_filter)
                filterButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateSearchVisibility(productsList);
                    }
                })

                filterTextView = findViewById(R.id.txt_carousel_header)
                filterTextView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        updateSearchVisibility(productsList)
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Takes only the first InAppProduct of each edition that has a list, skipping editions with a
     * null list or a null productId. Ids are appended, never cleared, so each call adds to what is
     * already there.
     */
    private fun collectInAppProductIds() {
        BaseActivity.currentTitle?.editions?.forEach {
            it.inAppProducts?.let { inAppProducts ->
                val inAppProduct: InAppProduct = inAppProducts[0]
                inAppProduct.productId?.let { it1 -> inAppProductIds.add(it1) }
            }
        }
    }

    private fun loadConfig() {
        customerId = AppPreferences.getSkyscapeCustomerId()
        // The stored id "anonymous" is turned into an empty customer id.
        if (customerId == "anonymous") customerId = ""

        productKeyName = resources.getString(R.string.product_key_name)
        inAppPurchaseKey = resources.getString(R.string.in_app_purchase_key)

        // currentTitle is set by loadTitle; if it is still null, currentProductId and currentPrice
        // keep their empty defaults.
        BaseActivity.currentTitle?.also {
            currentProductId = it.getCurrentEditionInAppProductID()
            currentPrice = it.getCurrentEditionInAppPrice()
        }

        shortName = resources.getString(R.string.shortName)

        collectInAppProductIds()
    }

    /**
     * Looks the title up by the product_key_name resource and stores it with the catalog in
     * BaseActivity's shared fields; when the title manager is not connected both are left
     * unchanged.
     */
    private fun loadTitle() {
        getTitleStore()?.let {
            BaseActivity.currentTitle = it.getTitle(resources.getString(R.string.product_key_name))
            BaseActivity.currentCatalog = it.getCatalog()
        }
    }

    /**
     * Wires the static parts of the screen: logo, close button, access or sample-topics message,
     * restore link, optional carousel and the purchase button.
     */
    private fun bindViews() {
        loadTitleLogo()

        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        });

        val dataManager = AppUtils.getInstance(applicationContext)
        // hasAnyAccess returns a nullable value; the !! throws if it is null.
        val hasAnyAccess = dataManager.hasAnyAccess()!!
        if (hasAnyAccess) {
            purchaseRestoreMsgOne.text = resources.getString(R.string.msg_thank)
        } else {
            // In carousel mode a user without access gets no replacement text, so message one
            // keeps what the layout gives it.
            if (!showCarousel) {
                val text = SpannableString(resources.getString(R.string.link_sample_topic))
                try {
                    // The link covers characters 22 up to 40 (end exclusive) of link_sample_topic;
                    // if the string is shorter, setSpan throws and the catch leaves plain,
                    // unlinked text.
                    text.setSpan(
                        object : URLSpan(resources.getString(R.string.tooltip_purchase_access)) {
                            override fun onClick(widget: View) {
                                super.onClick(widget)
                                finishWithSampleTopics()
                            }
                        },
                        22,
                        40,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    text.setSpan(UnderlineSpan(), 22, 40, 0)
                    text.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.dark_grey)), 22, 40, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                purchaseRestoreMsgOne.text = text
                purchaseRestoreMsgOne.setMovementMethod(LinkMovementMethod.getInstance())
            }
        }

        // Spans cover characters 19 up to 35 of link_restore. Tapping them while online with a
        // known purchase makes the purchase button unclickable first, so onVerificationResult
        // later reads the verified receipt as a restore; with no purchase or no network an error
        // dialog appears instead.
        val text = SpannableString(resources.getString(R.string.link_restore))
        try {
            text.setSpan(
                object : URLSpan(resources.getString(R.string.link_restore)) {
                    override fun onClick(widget: View) {
                        super.onClick(widget)
                        if (NetworkUtils.isNetworkAvailable()) {
                            if (lastPurchase != null) {
                                purchaseNowButton.isClickable = false
                                BillingManager.INSTANCE.verifyPurchase(currentProductId)
                            } else {
                                DialogUtils.showErrorDialog(
                                    this@PurchaseActivity, resources.getString(R.string.restore_unsuccess_title),
                                    resources.getString(R.string.restore_unsuccess_msg)
                                )
                            }
                        } else {
                            DialogUtils.showErrorDialog(this@PurchaseActivity, "Alert", getString(R.string.message_check_internet))
                        }
                    }
                },
                19,
                35,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            text.setSpan(UnderlineSpan(), 19, 35, 0)
            text.setSpan(StyleSpan(Typeface.BOLD), 19, 35, 0)
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.light_grey)), 19, 35, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        restoreText.text = text
        restoreText.setMovementMethod(LinkMovementMethod.getInstance())
        // A transparent highlight stops the link from flashing a coloured background when tapped.
        restoreText.highlightColor = Color.TRANSPARENT

        initCarousel(showCarousel)

        // Online, marks that a purchase was attempted and launches the Play flow for the current
        // edition's product id, whose result arrives in onPurchaseResult and onVerificationResult.
        purchaseNowButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (NetworkUtils.isNetworkAvailable()) {
                    AppPreferences.setPurchaseAttempted(true)
                    BillingManager.INSTANCE.launchPurchaseFlow(this@PurchaseActivity, BaseActivity.currentTitle!!.getCurrentEditionInAppProductID());

                } else {
                    DialogUtils.showErrorDialog(
                        this@PurchaseActivity, "Alert",
                        resources.getString(R.string.message_check_internet)
                    )
                }

                // Log the "Chose_to_Purchase" analytics event.
                val parameters: MutableMap<String, String> = HashMap()
                // This event is logged whether or not the network check passed; the !! calls throw
                // if no title was loaded.
                parameters.put("TopicName", BaseActivity.currentTitle!!.getCurrentEditionDisplayName())
                parameters.put("productKey", BaseActivity.currentTitle!!.getCurrentEditionInAppProductID())
                FirebaseAnalyticsManager.getInstance().logEvent("Chose_to_Purchase", parameters)
            }
        })
    }

    /**
     * Builds the BillingModel from the stored customer id, the device's Android id and the
     * collected product ids, and registers one callback for query, purchase and verification
     * results.
     */
    private fun runBilling() {
        val billingModel = BillingModel()
        billingModel.profileId = AppPreferences.getSkyscapeCustomerId()
        billingModel.accountId = com.telbeza.lonestar.helpers.AppUtils.getAndroidId(this)
        billingModel.inAppProductIds = inAppProductIds

        BillingManager.INSTANCE.initialize(billingModel, object : BillingManager.BillingCallback {
            override fun onQueryResult(success: Boolean, result: BillingModel,
                                       message: String, purchaseType: String, errorCode: Int) {

                // A failed query still falls through to the code below; the result is read either
                // way.
                if (!success) {
                    // Code 3 means billing is unavailable; the other listed codes show the message.
                    when (errorCode) {
                        // Codes not listed here, such as 0 or 5, show nothing.
                        1, 2, 4, 6, 7, 8 -> {
                            DialogUtils.showErrorDialog(
                                this@PurchaseActivity, "Alert",
                                message
                            )
                        }
                        3 -> {
                            showBillingUnavailableDialog()
                        }
                    }
                }

                this@PurchaseActivity.skuDetailsList = result.skuDetails

                try {
                    // If no SkuDetails matches currentProductId, the !! throws and the catch skips
                    // everything below, so the price message and lastPurchase stay as they were.
                    val product = BillingUtils.Companion.findSkuDetails(currentProductId, result.skuDetails)
                    currentPrice = product!!.price
                    // The plain text set here is replaced a few lines later by the same words with
                    // a tooltip link over characters 18 up to 25.
                    val msgPurchase: String = resources.getString(R.string.msg_purchase) + " " + currentPrice
                    purchaseRestoreMsgTwo.text = msgPurchase
                    val text = SpannableString(
                        resources.getString(R.string.msg_purchase) + " " + currentPrice
                    )
                    try {
                        text.setSpan(
                            object : URLSpan(resources.getString(R.string.tooltip_purchase_access)) {
                                override fun onClick(widget: View) {
                                    super.onClick(widget)
                                    // Shows the tooltip_purchase_access text anchored above the
                                    // tapped words, with an overlay and a close timeout of 4000
                                    // ms.
                                    Tooltip.make(
                                        this@PurchaseActivity,
                                        Tooltip.Builder(101)
                                            .anchor(widget, Tooltip.Gravity.TOP)
                                            .closePolicy(
                                                Tooltip.ClosePolicy().insidePolicy(true, false).outsidePolicy(
                                                    true,
                                                    false
                                                ),
                                                4000
                                            )
                                            .activateDelay(900)
                                            .showDelay(400)
                                            .text(
                                                resources.getString(
                                                    R.string.tooltip_purchase_access
                                                )
                                            )
                                            .maxWidth(600)
                                            .withStyleId(R.style.ToolTipLayoutDefaultStyle_)
                                            .withOverlay(true)
                                            .floatingAnimation(false)
                                            .build()).show()
                                }
                            },
                            18,
                            25,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        text.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    this@PurchaseActivity, R.color.dark_grey
                                )
                            ), 18, 25, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    purchaseRestoreMsgTwo.text = text
                    purchaseRestoreMsgTwo.movementMethod = LinkMovementMethod.getInstance()

                    // Collects at most one purchase per known product id from the query result, in
                    // inAppProductIds order.
                    val queryPurchase = arrayListOf<Purchase>()
                    for (i in inAppProductIds.indices) {
                        val item = BillingUtils.Companion.findPurchase(inAppProductIds[i], result.purchases)
                        if (item != null) {
                            queryPurchase.add(item);
                        }

                    }

                    // Sorting only matters with two or more purchases; PurchaseTimeComparator
                    // decides which one ends up first.
                    if (queryPurchase.size > 1) {
                        queryPurchase.sortWith(PurchaseTimeComparator)
                    }

                    // With no matching purchase the list is empty, indexing throws, and the catch
                    // leaves lastPurchase and currentProductId unchanged. Otherwise, for example
                    // with purchases for ids A and B where the comparator puts B first,
                    // lastPurchase is B and currentProductId becomes B's sku.
                    lastPurchase = queryPurchase[0]
                    currentProductId = queryPurchase[0].sku

                }
                catch (e: Exception){
                    e.printStackTrace()
                }
            }

            // Only the error code matters here; success and message are not checked apart from
            // showing message in the dialog, and success comes through onVerificationResult.
            override fun onPurchaseResult(success: Boolean, message: String, errorCode: Int) {
                when (errorCode) {
                    1, 2, 4, 6, 7, 8 -> {
                        DialogUtils.showErrorDialog(
                            this@PurchaseActivity, "Alert",
                            message
                        )
                    }
                    3 -> {
                        showBillingUnavailableDialog()
                    }
                }
            }

            override fun onVerificationResult(
                inProgress: Boolean,
                verified: Boolean,
                errorMessage: String,
                result: BillingModel
            ) {

                // While verification runs a blocking progress dialog is shown; the next call with
                // inProgress false hides it again.
                if (inProgress) {
                    DialogUtils.showProgress(
                        this@PurchaseActivity,
                        resources.getString(R.string.msg_receipt_verify_wait),
                        true
                    )
                }
                else{
                    DialogUtils.showProgress(
                        this@PurchaseActivity,
                        "",
                        false
                    )
                    if (verified) {
                        var action: String? = ""
                        // The button is still clickable only when verification came from the
                        // purchase flow, because the restore link set it unclickable beforehand. A
                        // purchase then disables and greys the button, while a restore makes it
                        // clickable again.
                        if (purchaseNowButton.isClickable) {
                            action = "purchase"
                            Toast.makeText(
                                this@PurchaseActivity,
                                resources.getString(R.string.msg_purchase_success), Toast.LENGTH_LONG
                            ).show()
                            purchaseNowButton.setClickable(false)
                            purchaseNowButton.setTextColor(ContextCompat.getColor(this@PurchaseActivity,
                                R.color.inapp_btn_lbl_disable))
                        } else {
                            action = "restore"
                            purchaseNowButton.setClickable(true)
                            Toast.makeText(
                                this@PurchaseActivity,
                                resources.getString(R.string.msg_restore_success), Toast.LENGTH_LONG
                            ).show()
                        }
                        // Both branches leave through finishWithPurchaseResult, passing
                        // currentProductId, which onQueryResult may have replaced with the found
                        // purchase's sku.
                        finishWithPurchaseResult(action, currentProductId)

                    } else {
                        DialogUtils.showErrorDialog(this@PurchaseActivity, resources.getString(R.string.shortName), errorMessage)
                    }
                }

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extra means true, so callers must pass false explicitly to get the layout
        // without a carousel.
        showCarousel = intent.getBooleanExtra("show_carousel", true)

        setContentView(if (showCarousel) R.layout.activity_purchase_with_carousel
                       else R.layout.activity_purchase_without_carousel)

        closeButton = findViewById(R.id.btn_close)
        purchaseRestoreMsgOne = findViewById(R.id.txt_purchase_restore_msg_one)
        restoreText = findViewById(R.id.txt_restore)
        titleLogo = findViewById(R.id.img_title_logo)
        purchaseRestoreMsgTwo = findViewById(R.id.txt_purchase_restore_msg_two)
        purchaseNowButton = findViewById(R.id.btn_purchase_now)

        // All title, config, view and billing setup waits for onConnected, because getTitleStore
        // returns null until the connection is up.
        titleManager = TitleManagerConnection(applicationContext)
        titleManager.connect(object : StatusCallback {
            override fun onDisconnected() {

            }

            override fun onConnected() {
                // loadTitle must come first: loadConfig and bindViews read
                // BaseActivity.currentTitle, and runBilling needs the ids loadConfig collects.
                loadTitle()
                loadConfig()
                bindViews()
                runBilling()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    override fun onStart() {
        super.onStart()
        isResumed = true
    }

    /**
     * The dialog cannot be cancelled, so its button, which finishes the activity, is the only way
     * to close it. While isResumed is false the dialog is built but not shown.
     */
    private fun showBillingUnavailableDialog() {
        val dialog: Dialog = DialogUtils.createConfirmDialog(
            this,
            getString(R.string.billing_unavailable_message),
            "Please make sure you have updated Google Play store, " + "google services and you are logged in with google account in them.",
            "Ok",
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    finish()
                }
            }
        )
        dialog.setCancelable(false)
        if(isResumed){
            dialog.show()
        }
    }

    /**
     * Chooses the cover image key as product_key_name plus a dot plus an edition: the purchased
     * edition when the user has access and one is stored, otherwise the title's sample edition, so
     * key "abc" with edition "full" gives "abc.full". With no title loaded, or no image returned,
     * the layout's logo stays.
     */
    private fun loadTitleLogo() {
        val customerId: String = AppPreferences.getSkyscapeCustomerId()
        val productKeyName = resources.getString(R.string.product_key_name)
        var bitmap: Bitmap? = null
        getTitleStore()?.let { store ->
            val dataManager = AppUtils.getInstance(this)
            val hasAnyAccess: Boolean = dataManager.hasAnyAccess()!!
            val purchaseEdition: String? = AppPreferences.getPurchasedEdition()
            if (hasAnyAccess && purchaseEdition != null) {
                val key = productKeyName + "." + purchaseEdition
                bitmap = store.getCoverImage(customerId, key, true)
            } else if (BaseActivity.currentTitle == null){
                bitmap = null
            } else {
                val key = productKeyName + "." + BaseActivity.currentTitle!!.getSample()
                // The third argument is true in the purchased-edition branch but the real access
                // flag here.
                bitmap = store.getCoverImage(customerId, key, hasAnyAccess)
            }

            if (bitmap != null) {
                titleLogo.setImageBitmap(bitmap)
            }
        }
    }

    private fun getTitleStore(): TitleManagerClient? {
        // isConnected returns a nullable value; the !! throws if it is null.
        return if (titleManager.isConnected()!!) titleManager.getTitleManager() else null
    }

    /**
     * Flips between two states based on whether the search view is visible: search mode hides the
     * logo, messages, purchase and restore controls and shows the search box; leaving it does the
     * opposite. The query listener is re-registered on every call.
     */
    private fun updateSearchVisibility(productsList: Array<Product>) {
        searchView = findViewById(R.id.carousel_search)
        if (searchView.visibility == View.VISIBLE) {
            previousScreenButton.visibility = View.GONE
            searchView.visibility = View.GONE
            titleLogo.visibility = View.VISIBLE
            filterButton.visibility = View.VISIBLE
            filterTextView.visibility = View.VISIBLE
            purchaseRestoreMsgOne.visibility = View.VISIBLE
            purchaseRestoreMsgTwo.visibility = View.VISIBLE
            purchaseNowButton.visibility = View.VISIBLE
            restoreText.visibility = View.VISIBLE

            // The reset runs 200 ms later on the main thread: it clears the query without
            // submitting, restores the full product list and applies an empty filter so the
            // carousel shows everything again.
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    searchView.setQuery("", false)
                    carouselAdapter.setProducts(productsList)
                    carouselAdapter.filter.filter("")
                }
            }, 200)

        } else {
            previousScreenButton.visibility = View.VISIBLE
            searchView.visibility = View.VISIBLE
            searchView.requestFocusFromTouch()
            searchView.queryHint = "Type keyword"
            filterTextView.visibility = View.GONE
            filterButton.visibility = View.GONE
            titleLogo.visibility = View.GONE
            purchaseRestoreMsgOne.visibility = View.GONE
            purchaseRestoreMsgTwo.visibility = View.GONE
            purchaseNowButton.visibility = View.GONE
            restoreText.visibility = View.GONE
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filtering happens only on submit: an empty query also hides the keyboard, and the
            // adapter gets the full list back before the new filter runs. Returning false lets the
            // SearchView carry out its default handling too.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (TextUtils.isEmpty(query)) hideKeyboard()

                carouselAdapter.setProducts(productsList)
                carouselAdapter.filter.filter(query)
                return false
            }

            // Returning false with no filtering means typing alone does not change the carousel.
            override fun onQueryTextChange(query: String): Boolean {
                return false
            }
        })
    }
}
