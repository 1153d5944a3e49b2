/*
 * Describes one edition of a title, with its id, display name, media URL and in-app products;
 * editions can be sorted by id and passed in a Parcel.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Edition implements Parcelable, Comparable<Edition> {

    private ArrayList<InAppProduct> mInAppProducts;

    private String mEditionId;

    private String mLongDisplayName;

    private String mMediaURL;

    public Edition() {

    }

    /**
     * Reads id, name and URL in writeToParcel's order. The product list is not parcelled, so an
     * Edition rebuilt here has a null list.
     */
    public Edition(Parcel in) {
        mEditionId = in.readString();
        mLongDisplayName = in.readString();
        mMediaURL = in.readString();
    }

    @Override
    public int compareTo(Edition another) {
        // Compares ids with String.compareTo, so order is by character code (E10 sorts before E2),
        // and a null id on either side throws.
        return mEditionId.compareTo(another.getEditionId());
    }

    public int describeContents() {
        return 0;
    }

    public String getEditionId() {
        return mEditionId;
    }

    /**
     * Returns the list held by this edition, not a copy, so edits made through it change the
     * edition.
     */
    public ArrayList<InAppProduct> getInAppProducts() {
        return mInAppProducts;
    }

    public String getLongDisplayName() {
        return mLongDisplayName;
    }

    public String getMediaURL() {
        return mMediaURL;
    }

    public void setEditionId(String id) {
        this.mEditionId = id;
    }

    public void setInAppProducts(ArrayList<InAppProduct> inAppProducts) {
        this.mInAppProducts = inAppProducts;
    }

    public void setLongDisplayName(String longDisplayName) {
        this.mLongDisplayName = longDisplayName;
    }

    public void setMediaURL(String mediaURL) {
        this.mMediaURL = mediaURL;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEditionId);
        dest.writeString(mLongDisplayName);
        dest.writeString(mMediaURL);
    }

    public static final Creator<Edition> CREATOR = new Creator<Edition>() {
        @Override
        public Edition createFromParcel(Parcel in) {
            return new Edition(in);
        }

        @Override
        public Edition[] newArray(int size) {
            return new Edition[size];
        }
    };
}
