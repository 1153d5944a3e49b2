/*
 * Represents one visited topic, read from JSON by Gson and passed between Android components as a
 * Parcelable. JSON keys with an m prefix map onto the unprefixed fields, and items sort by topic
 * title.
 */
package com.telbeza.lonestar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HistoryItem implements Parcelable, Comparable<HistoryItem> {

  @SerializedName("mAnchor")
  @Expose
  private String anchor;

  @SerializedName("mHiddenId")
  @Expose
  private String hiddenId;

  @SerializedName("mTargetId")
  @Expose
  private String targetId;

  @SerializedName("mTopicTitle")
  @Expose
  private String topicTitle;

  @SerializedName("mTopicURL")
  @Expose
  private String topicUrl;

  /**
   * Reads the five strings in the exact order writeToParcel writes them: target id, title, anchor,
   * URL, hidden id. Changing one side without the other mixes up the fields.
   */
  protected HistoryItem(Parcel in) {
    targetId = in.readString();
    topicTitle = in.readString();
    anchor = in.readString();
    topicUrl = in.readString();
    hiddenId = in.readString();
  }

  public HistoryItem() {
  }

  @Override
  public int compareTo(HistoryItem another) {
    // String.compareTo is case-sensitive, so Zeta sorts before alpha, and a null title on either
    // item throws NullPointerException.
    return topicTitle.compareTo(another.getTopicTitle());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getAnchor() {
    return anchor;
  }

  public String getTargetId() {
    return targetId;
  }

  public String getTopicTitle() {
    return topicTitle;
  }

  public String getTopicUrl() {
    return topicUrl;
  }

  public void setHiddenId(String hiddenId) {
    this.hiddenId = hiddenId;
  }

  public void setTargetId(String targetId) {
    this.targetId = targetId;
  }

  public void setTopicTitle(String topicTitle) {
    this.topicTitle = topicTitle;
  }

  @Override
  public String toString() {
    // Only the title is printed, so items with the same title look alike in logs.
    return "HistoryItem{" +
      "mTopicTitle='" + topicTitle + '\'' +
      '}';
  }

  public void setTopicUrl(String topicUrl) {
    this.topicUrl = topicUrl;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(targetId);
    dest.writeString(topicTitle);
    dest.writeString(anchor);
    dest.writeString(topicUrl);
    dest.writeString(hiddenId);
  }

  public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
    @Override
    public HistoryItem createFromParcel(Parcel in) {
      return new HistoryItem(in);
    }

    @Override
    public HistoryItem[] newArray(int size) {
      return new HistoryItem[size];
    }
  };
}
