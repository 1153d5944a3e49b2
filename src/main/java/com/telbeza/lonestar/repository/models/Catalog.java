/*
 * Holds a catalog's last-updated time string, its products and its special-feature text behind
 * getters and setters; @Keep tells code shrinking to keep the class.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Catalog implements Parcelable {

    private String mLastUpdatedDateTime;

    private Product[] mProducts;

    private String mSpecialFeatureText;

    public Catalog() {

    }

    public Catalog(Parcel in) {

    }

    public int describeContents() {
        return 0;
    }

    public String getLastUpdatedDateTime() {
        return mLastUpdatedDateTime;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show in this catalog. The value
     * is null until setProducts runs.
     */
    public Product[] getProducts() {
        return mProducts;
    }

    /**
     * The getter and setter for mSpecialFeatureText are named SpecialFeatures, so search by the
     * field name when renaming.
     */
    public String getSpecialFeatures() {
        return mSpecialFeatureText;
    }

    public void setLastUpdatedDateTime(String lastUpdatedDateTime) {
        this.mLastUpdatedDateTime = lastUpdatedDateTime;
    }

    public void setProducts(Product[] products) {
        this.mProducts = products;
    }

    public void setSpecialFeatures(String specialFeatureText) {
        this.mSpecialFeatureText = specialFeatureText;
    }

    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
        @Override
        public Catalog createFromParcel(Parcel in) {
            return new Catalog(in);
        }

        @Override
        public Catalog[] newArray(int size) {
            return new Catalog[size];
        }
    };
}
