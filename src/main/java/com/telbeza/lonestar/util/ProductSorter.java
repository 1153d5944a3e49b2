/*
 * Puts the current catalog's products in an order where those related to a key product come first.
 * sortProducts finds the first product whose SKU contains the product_key_name resource, takes
 * that product's category, and derives a file token from its SKU. It then splits every product
 * into three groups, each kept in catalog order. getProducts runs the sort once and caches the
 * result in the singleton.
 */
package com.telbeza.lonestar.util;

import android.content.Context;

import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.repository.models.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts product list based on product mentioned in the Key
 */
public class ProductSorter {


    private static ProductSorter instance = null;
    private static Context appContext;

    /**
     * Filled on the first getProducts call and not recomputed afterwards; calling sortProducts
     * directly does not update it.
     */
    private Product[] productList;

    /**
     * Every call replaces the static context, which sortProducts uses to read the key resource.
     */
    public static synchronized ProductSorter getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new ProductSorter();
        }
        return instance;
    }

    public Product[] getProducts() {
        if (productList == null)
            productList = sortProducts();
        return productList;
    }


    public Product[] sortProducts() {
        List<Product> sortedProducts = new ArrayList<>();
        List<Product> defaultProductsRefs = new ArrayList<>(); // same category as the key product and matching SKU
        List<Product> productRefsInList = new ArrayList<>(); // other category but matching SKU
        List<Product> products = new ArrayList<>();

        String productCategory = null;
        String productFile = null;

        Product[] productsList = null;
        try {
            productsList = BaseActivity.currentCatalog.getProducts();
            // find the product whose SKU contains the product key
            for (Product product : productsList) {
                // Dashes and underscores are stripped before matching. With a key resource
                // "my_key" and a SKU "Abc.my_key", the comparison is "Abc.mykey" against "mykey",
                // which matches, and productFile becomes "abc".
                final String skuToCheck = product.getSKU().replace("-", "").replace("_", "");

                final String productKeyNameToCheck = appContext.getResources().getString(R.string.product_key_name).replace("_", "");
                if (skuToCheck.contains(productKeyNameToCheck)) {
                    productCategory = product.getCategory();
                    productFile = skuToCheck.replace("." + productKeyNameToCheck, "").toLowerCase();
                    break;
                }

            }

            // Groups: same category with the token in the SKU, then other categories with the
            // token, then the rest. With no key product, category and token stay null;
            // sku.contains(null) throws, the catch runs, and the unsorted catalog array is
            // returned.
            for (Product product : productsList) {
                final String sku = product.getSKU().replace("-", "_").toLowerCase();
                if (product.getCategory().equalsIgnoreCase(productCategory) && sku.contains(productFile)) {
                    defaultProductsRefs.add(product);
                } else if (!product.getCategory().equalsIgnoreCase(productCategory) && sku.contains(productFile)) {
                    productRefsInList.add(product);
                } else
                    products.add(product);
            }


            sortedProducts.addAll(defaultProductsRefs);
            sortedProducts.addAll(productRefsInList);
            sortedProducts.addAll(products);
            productsList = sortedProducts.toArray(new Product[sortedProducts.size()]);
        } catch (Exception ne) {
            ne.printStackTrace();
        }
        return productsList;
    }
}
