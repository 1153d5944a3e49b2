/*
 * Shows the details of one Product passed through the intent. onCreate must load the product
 * before populating the views, because populateProductDetails reads it directly. The image comes
 * from the local catalog image folder, with a placeholder when the file is missing, and the
 * description is built as an HTML string shown in a WebView. Each display logs an
 * Accessed_Product_Details event. The close button finishes the activity, and the download button
 * opens the product's Play Store URL.
 */
package com.telbeza.lonestar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager;
import com.telbeza.lonestar.binding.ProductDetailBinding;
import com.telbeza.lonestar.helpers.SkyscapeHelper;
import com.telbeza.lonestar.repository.models.Product;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles displaying the details about a product, including any descriptive and other information.
 */
public class ProductDetailActivity extends BaseActivity {
    /**
     * Log tag for this class.
     */
    private static final String TAG = ProductDetailActivity.class.getSimpleName();
    /* UI */
    private ProductDetailBinding binding;

    /**
     * The product details to render.
     */
    private Product      product;
    /**
     * Tracker to record events from activity.
     */
    private FirebaseAnalyticsManager analyticsTracker;
    private Context                  appContext;

    private void populateProductDetails() {
        // The image path is <catalog path>/Lonestar_catalog_images/<product image path>; for an
        // image path of a.png it resolves to <catalog path>/Lonestar_catalog_images/a.png.
        File file = new File(StoragePaths.getCatalogPath(this) + File.separator + "Lonestar_catalog_images");
        File filePath = new File(file + File.separator + product.getImagePath());
        // When the local file does not exist, the bundled dummy drawable is shown and nothing is
        // fetched over the network.
        if (filePath.exists()) {
            Picasso.get().load(filePath)
                    .into(binding.productImage);
        } else {
            binding.productImage.setImageResource(R.drawable.dummy);
        }

        binding.productNameText.setText(product.getProductName());
        binding.productPriceText.setText(product.getPrice());
        // The description starts with an HTML head whose inline CSS justifies gray 16-size text;
        // later steps append to this string and close the body.
        String htmlString = "<html><head><style>body { text-align: justify; font-size: 16; font-family:Avenir Next; color: GRAY;} </style></head><body>";
        htmlString += "Download the FREE app and view selected topics.";
        htmlString += "<br/><br/>" + "ABOUT: " + product.getProductName() + " <br/> " + product.getShortDescription() + " <br/>";

        String basedOn = product.getPrintEditionBasedOn();
        // An optional line is added only when the value is non-null, non-empty and not the literal
        // text "null". The same three-part check repeats for author, editor, publisher and ISBN13.
        if (basedOn != null && !basedOn.equals("") && !basedOn.equals("null")) {
            htmlString += "<br/>Based on: " + basedOn;
        }

        String author = product.getAuthor();
        if (author != null && !author.equals("") && !author.equals("null")) {
            htmlString += "<br/>Author: " + author;
        }

        String editor = product.getEditor();
        if (editor != null && !editor.equals("") && !editor.equals("null")) {
            htmlString += "<br/>Editor: " + editor;
        }

        String publisher = product.getPublisherName();
        if (publisher != null && !publisher.equals("") && !publisher.equals("null")) {
            htmlString += "<br/>Publisher: " + publisher;
        }

        String isbn = product.getISBN13();
        if (isbn != null && !isbn.equals("") && !isbn.equals("null")) {
            // The ISBN line carries an extra break, which spaces it from the FULL DESCRIPTION
            // heading that follows.
            htmlString += "<br/>ISBN13: " + isbn + "<br/>";
        }

        htmlString += "<br/>FULL DESCRIPTION:<br/>";
        htmlString += product.getFullDescription() + "</body></html>";

        // Loads the finished string as HTML encoded in UTF-8, with no base URL and no history URL.
        binding.descriptionWebView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);
        binding.descriptionWebView.setBackgroundColor(ContextCompat.getColor(this, R.color.product_detail_description_bg));

        // Logs the product name under TopicName and the product key under productKey.
        Map<String, String> map = new HashMap<>();
        map.put("TopicName", product.getProductName());
        map.put("productKey", product.getProductKey());
        analyticsTracker.logEvent("Accessed_Product_Details", map);
    }


    private void setupListeners() {
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hands the product's Play Store URL to SkyscapeHelper.openUrl.
        binding.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkyscapeHelper.openUrl(ProductDetailActivity.this, product.getPlayStoreURL());
            }
        });
    }

    private void loadProductFromIntent() {
        Intent intent = getIntent();
        // The caller must put the product under the key catalog_sorted_product.
        product = (Product) intent.getParcelableExtra("catalog_sorted_product");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ProductDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        appContext = getApplicationContext();

        analyticsTracker = FirebaseAnalyticsManager.getInstance();
        loadProductFromIntent();
        populateProductDetails();
        setupListeners();
    }
}
