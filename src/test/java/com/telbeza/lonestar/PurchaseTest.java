/*
 * Robolectric tests drive the app through AppDriver against a server started once for the class,
 * covering buying the full edition, restoring it, the re-check of a stored receipt when Home
 * starts, and the catalog carousel with its product screen, plus the units behind them: access
 * flags, the verifier, purchase ordering, product sorting and the progress dialog.
 * BillingClient.Testing sets how the next billing flow ends, and store() opens a second client of
 * the same billing to see what it holds. Receipts live in anonymous/Receipts/<SKU>.txt under the
 * app's files dir; purchase and restore write them, and storeReceipt writes one before Home opens
 * so Home sends it to the server.
 */
package com.telbeza.lonestar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.HomeActivity;
import com.telbeza.lonestar.activities.PurchaseTimeComparator;
import com.telbeza.lonestar.billing.BillingModel;
import com.telbeza.lonestar.billing.PurchaseVerifier;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.Product;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.util.ProductSorter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Buying and restoring the full title, the re-check of a stored receipt, and the catalog of other titles. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * SKU of the full edition; receipt files are named after it and the server's cancel message
     * quotes it.
     */
    private static final String SKU = "com.telbeza.hlthassm.ed20";

    /**
     * AppDriver's server is started once, before any test of the class runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void purchaseNowBuysTheFullEditionWhichIsVerifiedStoredDownloadedAndRead() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        Activity purchase = openPurchase(home);
        // A logo wider than one pixel shows a real bitmap was decoded for the title.
        assertTrue(((BitmapDrawable) ((ImageView) purchase.findViewById(R.id.img_title_logo)).getDrawable()).getBitmap().getWidth() > 1);
        assertTrue(AppDriver.screen(purchase).contains("Get full lifetime access with a one-time purchase of"));

        // No billing outcome has been set yet, so this first tap ends in the user-canceled alert
        // and access stays off.
        purchase.findViewById(R.id.btn_purchase_now).performClick();
        AppDriver.idle(500);
        assertEquals("[Alert, User canceled the purchase, OK]", dialogTexts());
        assertFalse(hasAccess());

        // purchaseNextFlow makes the next billing flow end in a purchase of SKU, so the second tap
        // runs through verification until the screen finishes.
        BillingClient.Testing.purchaseNextFlow(SKU);
        purchase.findViewById(R.id.btn_purchase_now).performClick();
        AppDriver.waitFor("the verified purchase", purchase::isFinishing, 20000);
        assertEquals("Thank you for your purchase.", ShadowToast.getTextOfLatestToast());
        // The receipt is kept on disk, and the store's copy, read through a separate client, is
        // acknowledged.
        assertTrue(new File(home.getFilesDir(), "anonymous/Receipts/" + SKU + ".txt").isFile());
        assertTrue(store().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().get(0).isAcknowledged());
        // Hands Home the purchase screen's result with request code 2, as the system would when
        // that screen finishes.
        shadowOf(home).receiveResult(purchase.getIntent(), 2, shadowOf(purchase).getResultIntent());

        // The purchase screen starts the full edition's download; the download manager finishes it before the
        // new Home screen it opens looks (here a download stays pending instead of running, and Home would start another).
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits for the download manager to record a second request before completing the pending
        // downloads; the unpacked manifest file then marks the full edition as installed.
        AppDriver.waitFor("the full edition's download", () -> shadowOf(downloads).getRequestCount() == 2, 20000);
        AppDriver.completeDownloads();
        AppDriver.waitFor("the full edition unpacked", () -> new File(home.getFilesDir(), "anonymous/hlthassm.ed20.manifest").exists(), 30000);
        // follow returns the activity the purchase screen started, here a new Home.
        HomeActivity again = (HomeActivity) AppDriver.follow(purchase);
        // Indices and access can settle after Home is shown, so this waits instead of asserting at
        // once.
        AppDriver.waitFor("the full edition on Home", () -> AppPreferences.getIndicesAvailable() && hasAccess(), 20000);
        assertEquals("ed20", AppPreferences.getPurchasedEdition());
        assertTrue(AppDriver.visibleTexts(again.findViewById(R.id.fragment_container)).contains("Contents"));
        // With access on, getTopicByKey resolves t4 into the full edition's folder rather than the
        // sample's.
        String pulses = again.getRepository().getTopicByKey("anonymous", "hlthassm.ed20", "t4", hasAccess()).getTopicUrl();
        assertTrue("Peripheral Pulses, locked in the sample, is read from the full edition: " + pulses,
                pulses.endsWith("anonymous/hlthassm.ed20/content/HTML/ch2/t4.html"));
    }

    @Test
    public void restoreSaysWhenNothingIsOwnedAndReVerifiesThePurchaseTheStoreHolds() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        Activity purchase = openPurchase(home);
        // Nothing has been bought yet, so restore answers with the nothing-found alert.
        clickRestore(purchase);
        assertEquals("[Restore, No purchase was found to restore., OK]", dialogTexts());
        purchase.findViewById(R.id.btn_close).performClick();

        // Buys directly through a second client with minimal SkuDetails JSON, so the store holds a
        // purchase the purchase screen never saw.
        BillingClient.Testing.purchaseNextFlow(SKU); // bought earlier, e.g. on another device
        store().launchBillingFlow(home, BillingFlowParams.newBuilder()
                .setSkuDetails(new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"inapp\"}")).build());
        AppDriver.idle(200);
        purchase = openPurchase(home);
        // Restore now finds that purchase, stores its receipt and finishes the screen with its own
        // toast.
        clickRestore(purchase);
        AppDriver.waitFor("the restored purchase", purchase::isFinishing, 20000);
        assertEquals("Your purchase was restored.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(home.getFilesDir(), "anonymous/Receipts/" + SKU + ".txt").isFile());
        HomeActivity again = (HomeActivity) AppDriver.follow(purchase);
        AppDriver.idle(1000);
        assertTrue(hasAccess());
        // A reopened purchase screen shows the full-access message instead of the offer.
        assertTrue(AppDriver.screen(openPurchase(again)).contains("Thank you! You have full access to this title."));
    }

    @Test
    public void onStartTheStoredReceiptIsSentAgainAndTheServersAnswerKeepsOrWithdrawsAccess() throws Exception {
        // The app writes the server's answer here, so the file appearing marks that the check has
        // finished.
        File verification = new File(RuntimeEnvironment.getApplication().getFilesDir(), "anonymous/verification/VerificationResponse.txt");
        AppDriver.homeWithTitle();
        // A receipt in purchase state 0 is on disk before Home opens, so Home sends it on start
        // and the answer carries code 0.
        storeReceipt(0);
        AppDriver.openHome();
        AppDriver.waitFor("the server's answer", verification::exists, 20000);
        assertTrue(new String(Files.readAllBytes(verification.toPath()), StandardCharsets.UTF_8).contains("\"code\"=\"0\""));
        assertTrue(hasAccess());

        // Rewriting the receipt with state 1 and reopening Home makes the server refuse it, which
        // withdraws access and shows the cancel message.
        storeReceipt(1); // the purchase was cancelled since
        HomeActivity home = AppDriver.openHome();
        AppDriver.waitFor("access withdrawn", () -> !hasAccess(), 20000);
        AppDriver.idle(300);
        assertTrue(AppDriver.screen(home).contains("The purchase of " + SKU + " is canceled."));
    }

    @Test
    public void theCatalogListsTheOtherTitlesFiltersThemAndOpensAProductWithItsStoreLink() throws Exception {
        HomeActivity home = AppDriver.homeWithTitle();
        // The carousel is opened only after peddose.png is on disk, so its images can be shown.
        File images = new File(StoragePaths.getCatalogPath(home), "Lonestar_catalog_images");
        AppDriver.waitFor("the catalog's images", () -> new File(images, "peddose.png").exists(), 20000);
        Activity purchase = openPurchase(home);
        // The cart opens the purchase screen with show_carousel set, which brings up the other
        // titles.
        assertTrue(purchase.getIntent().getBooleanExtra("show_carousel", false));
        RecyclerView carousel = purchase.findViewById(R.id.carousel_recycler_view);
        // The carousel's visible texts are the prices, in the order ProductSorter gives.
        assertEquals("the sorter's order", Arrays.asList("$44.99", "Free", "$39.99", "$19.99", "$34.99"), AppDriver.visibleTexts(carousel));

        // The filter button reveals the search view; submitting "p" leaves two titles, the one
        // whose name starts with it first.
        purchase.findViewById(R.id.btn_filter).performClick();
        ((SearchView) purchase.findViewById(R.id.carousel_search)).setQuery("p", true);
        AppDriver.idle(500);
        assertEquals("names starting with the query first", Arrays.asList("$34.99", "$19.99"), AppDriver.visibleTexts(carousel));

        // Tapping the first remaining item's image opens that product's screen.
        carousel.getChildAt(0).findViewById(R.id.carousel_image).performClick();
        Activity detail = AppDriver.follow(purchase);
        AppDriver.idle(1000);
        List<String> shown = AppDriver.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Pediatric Dosing Handbook") && shown.contains("$34.99"));
        // given as it is, not as URL-encoded data, which would read its '%' as an escape
        String page = shadowOf((WebView) detail.findViewById(R.id.descriptionView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Pediatric drug dosing.") && page.contains("Weight-based dosing for 100% of common pediatric medications."));
        assertTrue(((ImageView) detail.findViewById(R.id.image_product)).getDrawable() instanceof BitmapDrawable);
        // The download button starts an activity whose data is the product's store page.
        detail.findViewById(R.id.btn_download).performClick();
        Intent store = shadowOf(detail).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.telbeza.Lonestar.peddose", store.getDataString());
    }

    @Test
    public void catalogImagesSavedWithAManifestEndingInALineBreakAreUpdatedFromANewerOne() throws Exception {
        File catalog = new File(StoragePaths.getCatalogPath(RuntimeEnvironment.getApplication()));
        catalog.mkdirs();
        // An older timestamp followed by a CRLF; the images come back only if the app reads the
        // date past the line break and finds the server's catalog newer.
        Files.write(new File(catalog, "Lonestar_catalog_images.manifest").toPath(), "20240101000000\r\n".getBytes(StandardCharsets.UTF_8));
        AppDriver.openHome();
        AppDriver.waitFor("the catalog's images", () -> new File(catalog, "Lonestar_catalog_images/peddose.png").exists(), 20000);
    }

    @Test
    public void accessComesFromAReceiptASerialNumberOrAVoucherAndNothingElse() {
        // With no flag set there is no access; the receipt and serial flags are cleared again
        // before the next is set, so every assertTrue sees one source alone.
        assertFalse(hasAccess());
        AppPreferences.setReceiptAvailable(true);
        assertTrue(hasAccess());
        AppPreferences.setReceiptAvailable(false);
        AppPreferences.setSerialNumberAvailable(true);
        assertTrue(hasAccess());
        AppPreferences.setSerialNumberAvailable(false);
        AppPreferences.setVoucherBasedPurchase(true);
        assertTrue(hasAccess());
    }

    @Test
    public void theServerVerifiesAPurchasedReceiptAndRefusesAnotherWithItsMessage() throws Exception {
        AppDriver.onWifi(true);
        // verify joins success and message; state 0 is accepted and state 1 refused with the
        // cancel message.
        assertEquals("true Thank you for your purchase.", verify(0));
        assertEquals("false The purchase of " + SKU + " is canceled.", verify(1));
    }

    @Test
    public void restoreTakesTheNewestPurchase() throws Exception {
        List<Purchase> owned = new ArrayList<>(Arrays.asList(purchase(0, 1000), purchase(0, 3000), purchase(0, 2000)));
        // The comparator orders newest first, so times 1000, 3000 and 2000 sort with 3000 at index
        // 0, the purchase restore takes.
        owned.sort(PurchaseTimeComparator.INSTANCE);
        assertEquals(3000, owned.get(0).getPurchaseTime());
    }

    @Test
    public void productSorterPutsTheTitlesCategoryThenItsFamilyThenTheRest() {
        Catalog catalog = new Catalog();
        catalog.setProducts(new Product[] {product("Lab", "Laboratory", "com.telbeza.Lonestar.labvals"),
                product("Other", "Nursing", "com.other.nrs"), product("This title", "Nursing", "com.telbeza.Lonestar.hlthassm"),
                product("Drugs", "Nursing", "com.telbeza.Lonestar.drugnrs")});
        // sortProducts takes no catalog; it sorts the static BaseActivity.currentCatalog set here.
        BaseActivity.currentCatalog = catalog;
        List<String> names = new ArrayList<>();
        for (Product p : ProductSorter.getInstance(RuntimeEnvironment.getApplication()).sortProducts()) {
            names.add(p.getProductName());
        }
        // The app's own SKU comes first, then Drugs (same SKU prefix and category), then Lab (same
        // prefix, other category), and last Other, which shares the category but not the prefix.
        assertEquals(Arrays.asList("This title", "Drugs", "Lab", "Other"), names);
    }

    private static boolean hasAccess() {
        // Access as the app decides it, from AppUtils.hasAnyAccess.
        return AppUtils.getInstance(RuntimeEnvironment.getApplication()).hasAnyAccess();
    }

    /** The user taps the cart on the Home screen. */
    @Test
    public void theReceiptChecksWaitIsGoneWhenTheChecksEndHoweverManyStarted() throws Exception {
        Activity purchase = openPurchase(AppDriver.homeWithTitle());
        String wait = purchase.getString(R.string.msg_receipt_verify_wait);
        // Two shows for two checks and a single hide: the loop passes only if no dialog still
        // showing carries the wait text, so the one hide must close both.
        DialogUtils.showProgress(purchase, wait, true); // two receipts checked at once, as on a restore
        DialogUtils.showProgress(purchase, wait, true);
        DialogUtils.showProgress(purchase, "", false);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains(wait));
        }
    }

    private static Activity openPurchase(HomeActivity home) {
        home.findViewById(R.id.img_cart).performClick();
        // follow returns the activity the cart started; the idle lets it finish loading.
        Activity purchase = AppDriver.follow(home);
        AppDriver.idle(1000);
        return purchase;
    }

    /** The user taps "Restore purchase" in the restore line. */
    private static void clickRestore(Activity purchase) {
        TextView restore = purchase.findViewById(R.id.txt_restore);
        ((Spanned) restore.getText()).getSpans(0, restore.length(), ClickableSpan.class)[0].onClick(restore);
        AppDriver.idle(500);
    }

    private static String dialogTexts() {
        // Visible texts of the shown dialog as one list string, such as "[Alert, User canceled the
        // purchase, OK]".
        return AppDriver.visibleTexts(AppDriver.shownDialog().getWindow().getDecorView()).toString();
    }

    /** The store as another client of the same app sees it (the billing stand-in). */
    private static BillingClient store() {
        // A new client with an empty purchases listener; its connection callbacks do nothing, and
        // it is returned without waiting for setup.
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((result, purchases) -> { }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return client;
    }

    private static Purchase purchase(int state, long time) throws Exception {
        // Minimal purchase JSON with a fixed order ID, SKU, time and state, and an empty
        // signature; state 0 is kept by the server and 1 is refused as canceled.
        return new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU + "\",\"purchaseTime\":" + time
                + ",\"purchaseState\":" + state + "}", "");
    }

    private static void storeReceipt(int state) throws Exception {
        File receipts = new File(RuntimeEnvironment.getApplication().getFilesDir(), "anonymous/Receipts");
        receipts.mkdirs();
        // The purchase's JSON becomes the SKU's receipt file, which Home finds when it starts.
        Files.write(new File(receipts, SKU + ".txt").toPath(),
                purchase(state, 1000).getOriginalJson().getBytes(StandardCharsets.UTF_8));
    }

    private static String verify(int state) throws Exception {
        // A one-element array lets the anonymous listener hand back its answer, since it can only
        // reach effectively final locals; it stays null until the server answers.
        String[] answer = new String[1];
        new PurchaseVerifier(new BillingModel(), new PurchaseVerifier.Listener() {
            @Override
            public void onResult(boolean success, String message) {
                answer[0] = success + " " + message;
            }

            @Override
            public void onStarted() {
            }
        }).verifyPurchase(purchase(state, 1000));
        AppDriver.waitFor("the server's answer", () -> answer[0] != null, 20000);
        return answer[0];
    }

    private static Product product(String name, String category, String sku) {
        // Only name, category and SKU are set, the fields the sorter test reads.
        Product product = new Product();
        product.setProductName(name);
        product.setCategory(category);
        product.setSKU(sku);
        return product;
    }
}
