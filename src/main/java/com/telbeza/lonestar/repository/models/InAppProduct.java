/*
 * Holds a product id with separate iOS and Android price strings, carried between Android
 * components as a Parcelable.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class InAppProduct implements Parcelable {

    private String mProductId;

    private String mPriceIOS;

    private String mPriceAndroid;

    public InAppProduct() {

    }

    /**
     * Fields are read in the order writeToParcel writes them: id, iOS price, Android price.
     * Swapping two writes would swap the prices on the other side.
     */
    public InAppProduct(Parcel in) {
        mProductId = in.readString();
        mPriceIOS = in.readString();
        mPriceAndroid = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Prices are kept as strings exactly as set, with no parsing or currency handling here.
     */
    public String getPriceAndroid() {
        return mPriceAndroid;
    }

    public String getPriceIOS() {
        return mPriceIOS;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setPriceAndroid(String priceAndroid) {
        this.mPriceAndroid = priceAndroid;
    }

    public void setPriceIOS(String priceIOS) {
        this.mPriceIOS = priceIOS;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(mProductId);
        outParcel.writeString(mPriceIOS);
        outParcel.writeString(mPriceAndroid);
    }

    public static final Creator<InAppProduct> CREATOR = new Creator<InAppProduct>() {
        @Override
        public InAppProduct createFromParcel(Parcel in) {
            return new InAppProduct(in);
        }

        @Override
        public InAppProduct[] newArray(int size) {
            return new InAppProduct[size];
        }
    };
}
