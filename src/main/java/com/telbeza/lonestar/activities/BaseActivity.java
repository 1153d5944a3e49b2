/*
 * Base activity that the app's screens extend. It picks and shows the voucher splash on the first
 * resume after a start, and resumes or starts the current title's download once storage permission
 * is settled. It also sends user and device details and catalog and voucher-splash update requests
 * through TitleManagerConnection. When the InteractiveForm resource is true, it listens for
 * backup-availability and restore-status broadcasts. The static fields are shared by every
 * subclass: startCount is raised in onStart, checked and raised again in onResume, and reset in
 * onStop once the app process is no longer in the foreground.
 */
package com.telbeza.lonestar.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.callback.TitleManagerConnection;
import com.telbeza.lonestar.download.SkyscapeDownloadManager;
import com.telbeza.lonestar.fragments.SplashDialogFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.AppUtils;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.helpers.NetworkUtils;
import com.telbeza.lonestar.receiver.BackupAvailabilityReceiver;
import com.telbeza.lonestar.receiver.RestoreStatusReceiver;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.InAppProduct;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.service.CheckBackupService;
import com.telbeza.lonestar.service.RestoreService;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * These are static, so a value set from any activity is seen by all of them. contentFolder
     * names the subfolder under the splash path, and the sponsor, coupon, discount and URL strings
     * are placed into the HTML splash pages.
     */
    protected static String licenseType, contentFolder, voucherManifestPath, voucherZipPath, sponsorName, couponCode, discountPercent, purchaseUrl;
    /**
     * When true during onResume, the splash key becomes sp1. onResume clears it at the end of
     * every call, and also when no splash.json exists.
     */
    protected static boolean splashShown;
    private RestoreStatusReceiver restoreReceiver;
    private BackupAvailabilityReceiver backupReceiver;
    /**
     * onStart raises it, and onResume runs the splash logic only when it equals 1. Example: app
     * launch gives onStart to 1, then onResume shows the splash and raises it to 2. Opening
     * another activity then gives 3, so no splash. onStop resets it to 0 once the app leaves the
     * foreground.
     */
    protected static int startCount;
    /**
     * Shared title used to build new DownloadEntity records and to collect product ids in
     * getProductIds.
     */
    public static Title currentTitle;
    public static Catalog currentCatalog = null;
    private Dialog statusDialog;
    final int activityVersion=1;
    /**
     * Re-read from resources in onCreate, onPause and onResume. The receivers are created,
     * registered and unregistered only when it is true.
     */
    boolean isInteractiveForm =false;

    /**
     * Each activity instance has its own controller, and every download path in checkOldDownload
     * goes through it.
     */
    public SkyscapeDownloadManager downloadController = new SkyscapeDownloadManager();

    /**
     * Resumes, extracts or restarts the current title's download from the persisted
     * DownloadEntity, and asks before using a non-Wi-Fi network. It is reached from
     * checkStoragePermission once permission is granted or not needed.
     */
    private void checkOldDownload() {
        String TAG="BaseActivity";
        DownloadEntity downloadEntity = AppPreferences.getCurrentDownloadEntity();
        Log.i(TAG, "checkOldDownload :: setDownloadEntity(downloadEntity) :: " + downloadEntity);

        DialogInterface.OnClickListener cancelListener, okListener;
        if (downloadEntity != null) {
            Log.i(TAG, "Download entity is not null ");
            // When the controller status is not 2, the saved status is replaced: 1 if
            // checkZipAndPrepare succeeds, which leads to extraction, otherwise 2, which leads to
            // the restart path.
            int status= downloadController.getDownloadStatus();
            if(status!=2)
                if (downloadController.checkZipAndPrepare()) downloadEntity.setStatus(1);
                else downloadEntity.setStatus(2);

            // Statuses 1 and 3 extract and return. Status 4 only shows progress. Statuses 2, 5 and
            // any other value share the restart logic in default.
            switch (downloadEntity.getStatus()) {
                case 1:
                case 3:
                    Log.i(TAG, "switch case:: DOWNLOADED & EXTRACTING");
                    downloadController.extractTitle();
                    return;
                // There is no break here, so 2 and 5 fall through into the default branch.
                case 2:
                case 5:
                    Log.i(TAG, "switch case:: EXTRACT_COMPLETED & INTERRUPTED");
                default:
                    // On Wi-Fi, or when AppUtils.hasMetaIndex is true, a fresh entity with status
                    // 4 is saved and the break leads to startTitleDownload at the end.
                    if (NetworkUtils.isWifiConnected() || AppUtils.hasMetaIndex(this)) {
                        Log.i(TAG, "switch case:: default :: Wifi Data Usage");
                        AppPreferences.setCurrentDownloadEntity(new DownloadEntity(0, currentTitle, 4));
                    } else {
                        // On a metered network nothing is saved until the user taps Ok. Cancel
                        // only dismisses, so the old entity stays in preferences.
                        Log.i(TAG, "switch case:: default :: Mobile Data Usage");
                        cancelListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        };
                        okListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AppPreferences.setCurrentDownloadEntity(new DownloadEntity(0, currentTitle, 4));
                                downloadController.startTitleDownload();
                            }
                        };
                        Dialog mobileDataUsageWarning = DialogUtils.createTwoButtonDialog(BaseActivity.this, "Network Usage",
                                "This device is currently connected to a metered network which may charge you for any data transferred\n\nDo you wish to Proceed?",
                                "Cancel", cancelListener, "Ok", okListener);
                        mobileDataUsageWarning.show();
                        // Returning here keeps the final startTitleDownload from running before
                        // the user answers the dialog.
                        return;
                    }
                    break;
                // A download already in progress only has its progress display set up. No second
                // download is started.
                case 4:
                    Log.i(TAG, "switch case:: DOWNLOAD_INPROGRESS");
                    downloadController.setupProgress();
                    return;
            }

        } else {
            Log.i(TAG, "Download entity is null");
            // With no saved entity, one with status 4 is stored before any prompt, so it stays in
            // preferences even if the user cancels.
            AppPreferences.setCurrentDownloadEntity(new DownloadEntity(0,  currentTitle,
                    4));
            // The prompt appears only when a non-Wi-Fi network is up. With Wi-Fi, or with no
            // network at all, execution goes on to startTitleDownload.
            if (!NetworkUtils.isWifiConnected() && NetworkUtils.isNetworkAvailable()) {
                cancelListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                };
                okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.i(TAG, "Download entity is null :: mobile data usage download title");
                        downloadController.startTitleDownload();
                    }

                };

                Dialog mobileDataUsageWarning = DialogUtils.createTwoButtonDialog(BaseActivity.this, "Network Usage",
                        "This device is currently connected to a metered network which may charge you for any data transferred\n\nDo you wish to Proceed?",
                        "Cancel", cancelListener, "Ok", okListener);
                mobileDataUsageWarning.show();
                return;
            } else {
                Log.i(TAG, "Download entity is not null :: wifi data usage download title");
            }
        }

        // Reached from the Wi-Fi or meta-index default path, and from the null-entity path when no
        // metered prompt was shown.
        downloadController.startTitleDownload();

    }

    /**
     * Chooses the built-in HTML splash for a key. sp2 needs a sponsor name and gets the
     * compliments page with auto-hide value 3. sp3 needs coupon details and gets the trial-ended
     * page with value 0. Any other key, such as sp1, or a missing value, shows nothing.
     */
    private void showSplashByType(String type) {
        String html = "";
        int duration = 0;

        if (type.equals("sp2") && hasSponsorName()) {
            html = buildComplimentsHtml(sponsorName);
            duration = 3;
        }else if (type.equals("sp3") && hasCouponDetails()) {
            html = buildTrialEndedHtml();
            duration = 0;
        }else return;

        showSplashDialog(html, duration);

    }

    /**
     * Duration is in milliseconds, as converted by showSplashScreen. CLEAR_TOP together with
     * NEW_TASK starts the splash activity as the top of its task.
     */
    private void startVoucherSplash(Long duration, String imagePath) {
        Intent intent = new Intent(this, VoucherSplashActivity.class);
        intent.putExtra("splash_image", imagePath);
        intent.putExtra("splash_duration", duration);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds a page centered in the viewport that places couponCode and discountPercent in the
     * message. The anchor wrapping the red block makes PURCHASE NOW open purchaseUrl.
     */
    private String buildTrialEndedHtml() {
        String trialEndedHtml = "<!doctype html>" +
                "<html>" +
                "<head> " +
                "<style> body { font-family:Arial !important; font-size:0.7em !important;background-color:#F9FBFE }</style> " +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" " +
                "</head> " +
                "<body> " +
                "<div style=\"text-align:center;color:#6d757c; position: fixed;top: 50%; left: 50%; transform: translate(-50%, -50%);\"> " +
                "<p style=\"font-size:20px;\">Your free trail has ended. Please use coupon code \"" + couponCode + "\" and save \"" + discountPercent + "\" % </p>" +
                "<a style=\"text-decoration: none;font-weight:bold;color:white;\"href=\"" + purchaseUrl + "\"> " +
                "<div style=\"background-color: #d41944; padding: 10px;text-align: center; display: block; margin:auto; border-radius: 5px; width: 150px; height: 18px;\">PURCHASE NOW</div>" +
                "</a> " +
                "</div>" +
                "</body></html>";
        return trialEndedHtml;
    }


    /**
     * Builds a page centered in the viewport with the sponsor's name under a Compliments of
     * heading.
     */
    private String buildComplimentsHtml(String sponsor) {
        String complimentsHtml = "<!doctype html>" +
                "<html>" +
                "<head>" +
                "<style> body { font-family:Helvetica !important; font-size:0.7em !important;background-color:#F9FBFE }</style>" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" " +
                "</head> " +
                "<body>" +
                "<div style=\"text-align:center;color:#577684; position: fixed;top: 50%; left: 50%; transform: translate(-50%, -50%);\">" +
                "<h1>Compliments of<br><br>" + sponsor + "</h1>" +
                "</div>" +
                "</body></html>";
        return complimentsHtml;
    }


    /**
     * Collects one product id per edition of currentTitle, taken from the first InAppProduct in
     * that edition. Editions with no product list, or whose first product has a null id, are
     * skipped. The list is empty when there is no title or no editions.
     */
    private ArrayList<String> getProductIds() {
        ArrayList<String> productIds = new ArrayList<>();
        if (BaseActivity.currentTitle != null && BaseActivity.currentTitle.getEditions() != null) {
            for (Edition edition : BaseActivity.currentTitle.getEditions()) {
                ArrayList<InAppProduct> product = edition.getInAppProducts();
                if (product != null) {
                    InAppProduct inAppProduct = product.get(0);
                    if (inAppProduct.getProductId() != null)
                        productIds.add(inAppProduct.getProductId());
                }
            }
        }
        return productIds;
    }

    /**
     * Removing any fragment tagged splashDialog in the same transaction keeps a single splash
     * dialog on screen. Adding to the back stack lets Back pop it.
     */
    private void showSplashDialog(String html, int duration) {
        Bundle args = new Bundle();
        args.putString("SplashData", html);
        args.putInt("web_view_auto_hide_duration", duration);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("splashDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SplashDialogFragment splash = new SplashDialogFragment();
        splash.setArguments(args);
        splash.show(ft, "splashDialog");
    }

    /**
     * Returns true only if a running process named after this package reports
     * IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /*
    *  checks whether a coupon code and a discount are set
    * */
    private boolean hasCouponDetails() {
        // The literal text "null" counts as missing, the same as a null or empty value. Both the
        // coupon code and the discount must pass.
        return (couponCode != null && !couponCode.equals("null")
                && !couponCode.equals("")
                && discountPercent != null && !discountPercent.equals("null") && !discountPercent.equals(""));
    }

    /**
     * Same rule as hasCouponDetails: null, empty or the text "null" means there is no sponsor.
     */
    private boolean hasSponsorName() {
        return (sponsorName != null
                && !sponsorName.equals("null")
                && !sponsorName.equals(""));
    }

    /**
     * Prefers an image splash described in contentFolder/splash.json under the key, for example
     * duration 5 becomes 5000 ms with the image named by splash_1X. Only if that image file exists
     * is VoucherSplashActivity started.
     */
    private void showSplashScreen(String splashKey) {
        boolean hasExternalVoucherSplash = false;
        boolean doNotShowCustomVoucherSplash = AppPreferences.getDoNotShowCustomVoucherSplash();
        String splashPathString = StoragePaths.getSplashPath(getApplicationContext()) + File.separator + contentFolder + File.separator + "splash.json";
        try {
            if (new File(splashPathString).exists()) {
                JSONObject json = new JSONObject(FileHelper.readFile(getApplicationContext(), splashPathString));
                JSONObject jsonObject = json.getJSONObject(splashKey);
                Long duration = jsonObject.getLong("duration") * 1000;
                String splashImageNamePath = jsonObject.getString("splash_1X");

                String imagePath = StoragePaths.getSplashPath(getApplicationContext()) + File.separator + contentFolder + File.separator + splashImageNamePath;
                if (new File(imagePath).exists()) {
                    hasExternalVoucherSplash = true;
                    startVoucherSplash(duration, imagePath);
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a missing key, bad JSON or a read error, leaves
            // hasExternalVoucherSplash false, so the HTML fallback can still run.
            e.printStackTrace();
        }
        // The HTML splash is a fallback, used only when no image splash started and the
        // do-not-show preference is off.
        if (!hasExternalVoucherSplash && !doNotShowCustomVoucherSplash) showSplashByType(splashKey);
    }

    /*
    *  Reports the current user and device info
    * */
    public void reportUserInfo(String userId) {
        getApplicationContext().getPackageName();
        String productKey = getResources().getString(R.string.product_key_name);
        String deviceId;
        String customerId = AppPreferences.getSkyscapeCustomerId();
        // The anonymous customer is sent with an empty deviceId. Any other customer id is sent as
        // the deviceId.
        if (customerId.equals("anonymous")) deviceId = "";
        else deviceId = customerId;
        String customerSubId = AppPreferences.getSkyscapeUsername();
        String androidId = AppUtils.getAndroidId(getApplicationContext());
        ArrayList<String> productIds = getProductIds();
        String selectedProductId = "";
        try {
            // Picks the first product id that contains the current edition string. If currentTitle
            // or its edition is null, the exception is caught and selectedProductId stays empty.
            String currentEdition = currentTitle.getCurrentEdition();
            for (String productId : productIds) {
                if (productId.contains(currentEdition)) {
                    selectedProductId = productId;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String username = "";
        if (userId != null) {
            username = userId;
        }

        // The device type comes from the isTablet boolean resource, not from runtime measurement.
        String deviceType = this.getResources().getBoolean(R.bool.isTablet) ? "Tablet" : "Phone";
        String deviceModel = "";
        String deviceManufacturer = "";
        try {
            deviceModel = (Build.MODEL != null) ? Build.MODEL : "";
            deviceManufacturer = (Build.MANUFACTURER != null) ? Build.MANUFACTURER : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing is sent when no network is available, and there is no retry here.
        if (NetworkUtils.isNetworkAvailable())
            TitleManagerConnection.startVoucherAvailabilityCheck(getApplicationContext(), productKey, deviceId, customerSubId, androidId, selectedProductId,
                    productIds, username, deviceType, deviceModel, deviceManufacturer);


    }

    /**
     * Passes userId to CheckBackupService under the user_id extra.
     */
    protected void startBackupCheck(String userId) {
        Intent intent = new Intent(this, CheckBackupService.class);
        intent.putExtra("user_id", userId);
        startService(intent);
    }

    /**
     * On API 23 and above without WRITE_EXTERNAL_STORAGE, shows the permission dialog, and ACCEPT
     * requests it with request code 1, answered in onRequestPermissionsResult. When the permission
     * is already granted, or on older APIs, it goes straight to checkOldDownload.
     */
    public void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.dialog_permission, null);
            builder.setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }
                    })
                    .setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setView(v);
            builder.show();

        } else {

            // The download logic runs only on this branch, so it never starts while the permission
            // is still missing on API 23 and above.
            checkOldDownload();
        }
    }

    /**
     * Sends the stored catalog update time so the update can be based on it. Skipped when offline.
     */
    public void updateCatalogContents() {

        String catalogUpdatedDateTime = AppPreferences.getCatalogUpdateDatetime();
        getApplicationContext().getPackageName();
        if (NetworkUtils.isNetworkAvailable())
            TitleManagerConnection.startCatalogContentsUpdate(getApplicationContext(), catalogUpdatedDateTime);
    }

    /**
     * Starts a catalog image update only when a network is available.
     */
    public void updateCatalogImages() {
        getApplicationContext().getPackageName();

        if (NetworkUtils.isNetworkAvailable())
            TitleManagerConnection.startCatalogImagesUpdate(getApplicationContext());
    }

    /**
     * Called after the permission is granted. Running the check again now reaches
     * checkOldDownload. Subclasses may override it.
     */
    public void onPermissionRetry() {
        checkStoragePermission();
    }

    /**
     * Does nothing when offline or when any of the three arguments is null.
     */
    public void updateVoucherSplashImages(String voucherCode, String manifestFilePath, String zipFilePath) {
        getApplicationContext().getPackageName();
        if (NetworkUtils.isNetworkAvailable() && voucherCode != null && manifestFilePath != null && zipFilePath != null)
            TitleManagerConnection.startVoucherSplashImagesUpdate(getApplicationContext(), voucherCode, manifestFilePath,
                    zipFilePath);

    }

    /**
     * Only tests whether splash.json exists, using the same path as showSplashScreen. onResume
     * uses the result to clear splashShown.
     */
    public boolean hasSplashFile() {
        boolean hasSplashJsonFile = false;
        String jsonPathString = StoragePaths.getSplashPath(getApplicationContext()) + File.separator + contentFolder + File.separator + "splash.json";
        try {
            if (new File(jsonPathString).exists()) {
                hasSplashJsonFile = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSplashJsonFile;
    }

    /**
     * The two booleans are passed as extras that tell WebViewActivity whether to show its close
     * control and bottom toolbar.
     */
    public void openWebView(String url, boolean isCloseEnable, boolean isBottomToolbarEnable) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_view_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_bottom_toolbar_enable", isBottomToolbarEnable);
        intent.putExtra("is_close_enable", isCloseEnable);
        startActivity(intent);

    }

    /**
     * Shows the started message, then passes userId to RestoreService. The outcome is reported to
     * restoreReceiver when InteractiveForm is on.
     */
    protected void startRestore(String userId) {
        Toast.makeText(BaseActivity.this, getResources().getString(R.string.msg_restore_started),
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, RestoreService.class);
        intent.putExtra("user_id", userId);
        startService(intent);
    }


    /**
     * The receivers are created only under InteractiveForm. onPause and onResume use them under
     * the same flag, so the resource value must not change between these calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInteractiveForm =getResources().getBoolean(R.bool.InteractiveForm);
        if(isInteractiveForm){
            backupReceiver = new BackupAvailabilityReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The flag is read from the broadcast's extras. Only true opens the restore
                    // dialog, and false is ignored.
                    boolean isBackupAvailable = intent.getExtras().getBoolean(
                            "is_backup_available");
                    // The restore target is the stored customer id, not a value from the
                    // broadcast.
                    final String userId = AppPreferences.getSkyscapeCustomerId();
                    if (isBackupAvailable) {
                        String title = getResources().getString(R.string.shortName);
                        final String waitMessage = getResources().getString(R.string.restore_wait_msg);
                        String message = getResources().getString(
                                R.string.backup_available_msg);
                        String positive = getResources().getString(
                                R.string.label_yes);
                        String negative = getResources().getString(
                                R.string.label_no);

                        // Arguments go negative first, then positive, as in the other two-button
                        // dialogs here. No cancels the dialog, and Yes shows the wait message and
                        // starts the restore.
                        statusDialog = DialogUtils.createTwoButtonDialog(BaseActivity.this,
                                title, message, negative,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                        statusDialog.cancel();
                                    }
                                }, positive,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                        Toast.makeText(BaseActivity.this, waitMessage,
                                                Toast.LENGTH_SHORT).show();
                                        startRestore(userId);
                                    }
                                });
                        statusDialog.show();

                    }
                }
            };

            restoreReceiver = new RestoreStatusReceiver() {

                @Override
                protected void onStatusReceived(Intent intent) {

                    String message;

                    // requireNonNull makes a broadcast without extras throw instead of being read
                    // as a failure.
                    if (Objects.requireNonNull(intent.getExtras()).getBoolean(
                            "is_restore_success"))
                        message = getResources().getString(
                                R.string.restore_success_msg);
                    else
                        message = getResources().getString(
                                R.string.restore_fail_msg);
                    Toast.makeText(BaseActivity.this, message,
                            Toast.LENGTH_SHORT).show();
                }
            };

        }
    }


    /**
     * Unregistering here balances the register calls in onResume, so the receivers are only active
     * while the activity is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        isInteractiveForm=getResources().getBoolean(R.bool.InteractiveForm);
        if(isInteractiveForm) {
            backupReceiver.unregister(getApplicationContext());
            restoreReceiver.unregister(getApplicationContext());
        }
    }

    /**
     * Request code 1 matches both requestPermissions calls in this class. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, retry
                    onPermissionRetry();
                } else {
                    // On denial from API 23 upward, the permission dialog is shown again. It
                    // appears only when the permissions array is non-empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View v = inflater.inflate(R.layout.dialog_permission, null);

                        if (permissions != null && permissions.length > 0) {
                            // After a denial, a false rationale result means another request would
                            // not show the system prompt. In that case the button opens this app's
                            // details page in system settings instead.
                            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                                builder.setPositiveButton("SETTINGS",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setAction(
                                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", BaseActivity.this.getPackageName(), null);
                                                intent.setData(uri);
                                                BaseActivity.this.startActivity(intent);

                                            }
                                        });
                            } else {
                                // The rationale can still be shown, so ACCEPT asks again with the
                                // same request code 1.
                                builder.setPositiveButton("ACCEPT",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                ActivityCompat.requestPermissions(BaseActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        1);
                                            }
                                        });
                            }
                            builder.setNegativeButton("DENY", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setView(v);
                            builder.show();
                        }

                    }
                }
                break;
            }
        }
    }

    /**
     * Registers the receivers first, then decides whether the current start still needs a splash.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isInteractiveForm=getResources().getBoolean(R.bool.InteractiveForm);
        if(isInteractiveForm) {
            backupReceiver.register(getApplicationContext());
            restoreReceiver.register(getApplicationContext());
        }

        // Without splash.json, sp1 is not used on this resume.
        if (!hasSplashFile()) splashShown = false;

        TopicFragment topicFragment = (TopicFragment) getSupportFragmentManager().findFragmentByTag(TopicFragment.class.getSimpleName());

        // The splash shows only on the first resume of a start, without a purchase receipt, for
        // the voucher license code "2", and while no TopicFragment is present.
        if (startCount == 1 && !AppPreferences.getReceiptAvailable() && licenseType != null && licenseType.equals(LicenseType.VOUCHER_BASED.value) && topicFragment == null) {
            // sp1: splash already shown, sp2: compliments splash, sp3: trial-ended splash
            String splashKey = "sp3";
            // sp1 has no HTML page, so it only shows if splash.json has an sp1 entry with an
            // existing image.
            if (splashShown) splashKey = "sp1";
            else if (AppPreferences.getVoucherBasedPurchase()) splashKey = "sp2";
            showSplashScreen(splashKey);
            // Raising the count here stops later resumes in the same start from showing the splash
            // again.
            startCount++;
        }
        // Cleared every time, so splashShown only affects the resume that follows the moment it is
        // set true.
        splashShown = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every activity start in the app raises the shared counter, so only the first start since
        // the last reset sees 1.
        startCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the count only when the whole app process has left the foreground, so switching
        // between screens in the app does not show the splash again.
        if (!isAppInForeground(getApplicationContext())) startCount = 0;
    }
}
