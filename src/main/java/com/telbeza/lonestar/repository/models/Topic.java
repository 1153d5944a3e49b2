/*
 * Holds a topic's target id, URL, title and hidden id, parcels the four strings in a fixed order,
 * and orders topics by title.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Topic implements Parcelable, Comparable<Topic> {

    /**
     * Recreates a Topic from a Parcel written by writeToParcel.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
    private String mTargetId;
    private String mTopicUrl;
    private String mTopicTitle;
    private String mTopicHiddenId;

    public Topic(){

    }

    /**
     * Reads the four strings in the same order writeToParcel writes them.
     */
    public Topic(Parcel in) {
        this.mTargetId = in.readString();
        this.mTopicUrl = in.readString();
        this.mTopicTitle = in.readString();
        this.mTopicHiddenId = in.readString();
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setTargetId(String mTargetId) {
        this.mTargetId = mTargetId;
    }

    public String getTopicHiddenId() {
        return mTopicHiddenId;
    }

    public void setTopicHiddenId(String mTopicHiddenId) {
        this.mTopicHiddenId = mTopicHiddenId;
    }

    public String getTopicTitle() {
        return mTopicTitle;
    }

    public void setTopicTitle(String mTopicTitle) {
        this.mTopicTitle = mTopicTitle;
    }

    public String getTopicUrl() {
        return mTopicUrl;
    }

    public void setTopicUrl(String mTopicUrl) {
        this.mTopicUrl = mTopicUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTargetId);
        dest.writeString(this.mTopicUrl);
        dest.writeString(this.mTopicTitle);
        dest.writeString(this.mTopicHiddenId);
    }

    /**
     * Case-sensitive ordering by UTF-16 code units, so "Zebra" sorts before "apple". Both titles
     * must be non-null or this throws.
     */
    @Override
    public int compareTo(Topic anotherInstance) {
        return this.mTopicTitle.compareTo(anotherInstance.getTopicTitle());
    }
}
