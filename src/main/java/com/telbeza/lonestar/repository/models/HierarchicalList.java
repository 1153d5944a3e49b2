/*
 * Describes a named list loaded from a file, holding its parsed JSON root and a tree of Item
 * nodes. Only ordinal, display name, file name and type travel through a Parcel; the JSON root and
 * items stay with this instance. unloadJson releases both until they are set again.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

import org.json.JSONObject;

@Keep
public class HierarchicalList implements Parcelable, Comparable<HierarchicalList> {

    private int mOrdinal;

    private String mDisplayName;

    private String mFileName;

    private  String mType;

    private JSONObject mRoot;

    private List<Item> mItems;

    private int mIndex;

    public HierarchicalList() { }

    /**
     * Read order must match writeToParcel: ordinal first as an int, then display name, file name
     * and type.
     */
    public HierarchicalList(Parcel in) {
        mOrdinal = in.readInt();
        mDisplayName = in.readString();
        mFileName = in.readString();
        mType = in.readString();
    }

    @Override
    public int compareTo(HierarchicalList another) {
        // Sorts by display name with case-sensitive String.compareTo, and a null name on either
        // side throws.
        return mDisplayName.compareTo(another.getDisplayName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getFileName() {
        return mFileName;
    }

    public List<Item> getItems() {
        return mItems;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public JSONObject getRoot() {
        return mRoot;
    }

    public String getType() {
        return mType;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setItems(List<Item> items) {
        this.mItems = items;
    }

    public void setOrdinal(int ordinal) {
        this.mOrdinal = ordinal;
    }

    public void setRoot(JSONObject root) {
        this.mRoot = root;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * After this call, getRoot and getItems return null until setRoot and setItems run again,
     * while the parcelled fields are kept.
     */
    public void unloadJson() {
        this.mRoot = null;
        this.mItems = null;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mOrdinal);
        dest.writeString(mDisplayName);
        dest.writeString(mFileName);
        dest.writeString(mType);
    }

    public static final Creator<HierarchicalList> CREATOR = new Creator<HierarchicalList>() {
        @Override
        public HierarchicalList createFromParcel(Parcel in) {
            return new HierarchicalList(in);
        }

        @Override
        public HierarchicalList[] newArray(int size) {
            return new HierarchicalList[size];
        }
    };
}
