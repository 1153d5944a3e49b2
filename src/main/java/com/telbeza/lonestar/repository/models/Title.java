/*
 * Holds a title's settings, current edition details and list of Edition objects, and moves them
 * between Android Parcels. writeToParcel and the Parcel constructor both handle the ten strings,
 * then the force-update flag as one byte, then the editions as a typed list, in one fixed order,
 * so both must change together. Editions are rebuilt through Edition.CREATOR.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Title implements Parcelable {

    /**
     * Builds Title instances from Parcels written by writeToParcel.
     */
    public static final Creator<Title> CREATOR = new Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel in) {
            return new Title(in);
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };
    private String mShortName;
    private String mCreatorId;
    private String mCurrentEdition;
    private String mSample;
    private String mSKU;
    private String mCurrentEditionInAppProductID;
    private String mCurrentEditionInAppPrice;
    private String mCurrentEditionDisplayName;
    private String mMinimumVersionAndroid;
    private String mMediaURL;

    /**
     * Written to a Parcel as one byte: 1 for true and 0 for false.
     */
    private boolean mForceUpdate;
    /**
     * May be null; a null list is parcelled as a length of -1 and comes back null.
     */
    private List<Edition> mEditions;

    /**
     * Leaves all strings and the list null and the flag false.
     */
    public Title(){

    }




    public Title(Parcel in) {
        this.mShortName = in.readString();
        this.mCreatorId = in.readString();
        this.mCurrentEdition = in.readString();
        this.mSample = in.readString();
        this.mSKU = in.readString();
        this.mCurrentEditionInAppProductID = in.readString();
        this.mCurrentEditionInAppPrice = in.readString();
        this.mCurrentEditionDisplayName = in.readString();
        this.mMinimumVersionAndroid = in.readString();
        this.mMediaURL = in.readString();
        // Any nonzero byte counts as true, which matches the 1 that writeToParcel writes for true.
        this.mForceUpdate = in.readByte() != 0;
        // Needs the same element type the writer used; a list that was written as null comes back
        // as null.
        this.mEditions = in.createTypedArrayList(Edition.CREATOR);

    }

    public String getCreatorId() {
        return mCreatorId;
    }

    public void setCreatorId(String mCreatorId) {
        this.mCreatorId = mCreatorId;
    }

    public String getCurrentEdition() {
        return mCurrentEdition;
    }

    public void setCurrentEdition(String mCurrentEdition) {
        this.mCurrentEdition = mCurrentEdition;
    }

    public String getCurrentEditionDisplayName() {
        return mCurrentEditionDisplayName;
    }

    public void setCurrentEditionDisplayName(String mCurrentEditionDisplayName) {
        this.mCurrentEditionDisplayName = mCurrentEditionDisplayName;
    }

    public String getCurrentEditionInAppPrice() {
        return mCurrentEditionInAppPrice;
    }

    public void setCurrentEditionInAppPrice(String mCurrentEditionInAppPrice) {
        this.mCurrentEditionInAppPrice = mCurrentEditionInAppPrice;
    }

    public String getCurrentEditionInAppProductID() {
        return mCurrentEditionInAppProductID;
    }

    public void setCurrentEditionInAppProductID(String mCurrentEditionInAppProductID) {
        this.mCurrentEditionInAppProductID = mCurrentEditionInAppProductID;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this Title.
     */
    public List<Edition> getEditions() {
        return mEditions;
    }

    public void setEditions(List<Edition> mEditions) {
        this.mEditions = mEditions;
    }

    public String getMediaURL() {
        return mMediaURL;
    }

    public void setMediaURL(String mMediaURL) {
        this.mMediaURL = mMediaURL;
    }

    public String getMinimumVersionAndroid() {
        return mMinimumVersionAndroid;
    }

    public void setMinimumVersionAndroid(String mMinimumVersionAndroid) {
        this.mMinimumVersionAndroid = mMinimumVersionAndroid;
    }

    public String getSKU() {
        return mSKU;
    }

    public void setSKU(String mSKU) {
        this.mSKU = mSKU;
    }

    public String getSample() {
        return mSample;
    }

    public void setSample(String mSample) {
        this.mSample = mSample;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String mShortName) {
        this.mShortName = mShortName;
    }

    public boolean ismForceUpdate() {
        return mForceUpdate;
    }

    public void setmForceUpdate(boolean mForceUpdate) {
        this.mForceUpdate = mForceUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor exactly; a field added here needs the matching
     * read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this. mShortName);
        dest.writeString(this. mCreatorId);
        dest.writeString(this. mCurrentEdition);
        dest.writeString(this. mSample);
        dest.writeString(this. mSKU);
        dest.writeString(this. mCurrentEditionInAppProductID);
        dest.writeString(this. mCurrentEditionInAppPrice);
        dest.writeString(this. mCurrentEditionDisplayName);
        dest.writeString(this. mMinimumVersionAndroid);
        dest.writeString(this. mMediaURL);

        dest.writeByte((byte) (this.mForceUpdate ? 1 : 0));
        // Writes a count, then each Edition through its own writeToParcel; a null list becomes -1.
        dest.writeTypedList(this. mEditions);
    }
}
