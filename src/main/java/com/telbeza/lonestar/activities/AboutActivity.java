/*
 * Builds the about screen from the current title, the package info and string resources, and
 * switches between a details layout and a web view that shows the saved license page. onCreate
 * fills every text and the logo once. The license link hides the details and loads the file into
 * the web view, and onBackPressed undoes that switch before back may close the activity. The name
 * and the logo fall back to resources when there is no title or no edition file.
 */
package com.telbeza.lonestar.activities;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.binding.AboutBinding;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.telbeza.lonestar.util.AppUtils;

import java.io.File;

/**
 * Shows the title's about screen: name, logo, app version, publisher and editor,
 * copyright and waiver, and the license agreement saved when it was accepted.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Set in onCreate before any listener or onBackPressed reads it.
     */
    private AboutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.appNameText.setText(getTitleName());
        binding.titleLogo.setImageBitmap(loadTitleLogo());
        binding.versionText.setText(getVersionText());
        // The format string takes two arguments, filled in order by the publisher and editor
        // strings.
        binding.publisherEditorText.setText(String.format(getResources().getString(R.string.about_publisher_editor),
                getResources().getString(R.string.about_publisher), getResources().getString(R.string.editor)));
        binding.copyrightText.setText(getResources().getString(R.string.about_copyright));
        binding.waiverText.setText(getResources().getString(R.string.about_waiver));

        binding.aboutView.getSettings().setAllowFileAccess(true);

        binding.viewLicenseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLicense();
            }
        });

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The visibility of aboutView is the only record of whether the license is showing, so it
     * decides between undoing the switch and closing.
     */
    @Override
    public void onBackPressed() {
        // Back from the license returns to the about details
        if (binding.aboutView.getVisibility() == View.VISIBLE) {
            binding.aboutView.setVisibility(View.GONE);
            binding.defaultAboutLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    // The title's name from the catalog, or the app's long name if the title is not loaded
    private String getTitleName() {
        // A null title, a null short name and an empty short name all use the resource name.
        if (BaseActivity.currentTitle != null && BaseActivity.currentTitle.getShortName() != null
                && !BaseActivity.currentTitle.getShortName().isEmpty()) {
            return BaseActivity.currentTitle.getShortName();
        }
        return getResources().getString(R.string.longName);
    }

    /**
     * Formats the package's versionName into the version string, and returns an empty string if
     * the package lookup throws.
     */
    private String getVersionText() {
        try {
            String appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return String.format(getResources().getString(R.string.version), appVer);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
            return "";
        }
    }

    // Reads the cover of the downloaded edition (logo/PosterImage.png), or the default logo if there is none
    private Bitmap loadTitleLogo() {
        Bitmap logo = null;
        try {
            // This one flag picks the edition (purchased or the title's sample) and is also passed
            // to StoragePaths, so it selects the book root as well.
            Boolean isPurchased = AppUtils.getInstance(this).hasAnyAccess();
            String edition = null;
            if (isPurchased && AppPreferences.getPurchasedEdition() != null) {
                edition = AppPreferences.getPurchasedEdition();
            } else if (BaseActivity.currentTitle != null) {
                edition = BaseActivity.currentTitle.getSample();
            }
            if (edition != null) {
                String productKey = getResources().getString(R.string.product_key_name);
                // For product key P and edition E, this gives <book
                // root>/P.E/logo/PosterImage.png.
                String logoPath = StoragePaths.getBookPath(getApplicationContext(), AppPreferences.getSkyscapeCustomerId(),
                        isPurchased) + File.separator + productKey + "." + edition + File.separator + "logo"
                        + File.separator + "PosterImage.png";
                if (new File(logoPath).exists()) {
                    // decodeFile returns null for a file it cannot decode, and the default logo is
                    // then used below.
                    logo = BitmapFactory.decodeFile(logoPath);
                }
            }
        } catch (Exception e) {
            // Any failure leaves logo null, so the screen still gets the default logo.
            e.printStackTrace();
        }
        if (logo == null) {
            logo = BitmapFactory.decodeResource(getResources(), R.drawable.home_logo);
        }
        return logo;
    }

    // Shows the license agreement that was saved when the app was first started
    private void showLicense() {
        String licensePath = "file://" + StoragePaths.getFilesRoot(getApplicationContext()) + File.separator
                + "lonestar_licenseagreement.htm";
        if (FileHelper.fileExists(licensePath)) {
            // The details are hidden before the web view is shown, which is the state
            // onBackPressed checks.
            binding.defaultAboutLayout.setVisibility(View.GONE);
            binding.aboutView.setVisibility(View.VISIBLE);
            binding.aboutView.loadUrl(licensePath);
        } else {
            Toast.makeText(this, getResources().getString(R.string.about_license_not_available), Toast.LENGTH_LONG).show();
        }
    }
}
