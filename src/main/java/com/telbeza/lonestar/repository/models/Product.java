/*
 * Holds one product's catalog fields as plain values and copies them across Android Parcels.
 * writeToParcel and the Parcel constructor must visit the fields in the same order, because a
 * Parcel carries no names; adding or moving a field means changing both. The two Long fields may
 * be null, so each is written after a presence byte. Prices and dates are kept as text and never
 * parsed here.
 */
package com.telbeza.lonestar.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class Product implements Parcelable {

    /**
     * Rebuilds a Product from a Parcel written by writeToParcel, and supplies typed arrays for
     * Parcelable collections.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
    private String productKey;
    private String productName;
    private String SKU;
    /**
     * Kept as text; nothing in this class checks or converts its format.
     */
    private String price;
    private String imagePath;
    private String playStoreURL;
    private String category;
    private String metadata;
    /**
     * Both timestamps are plain strings; no date parsing happens in this class.
     */
    private String createdDateTime;
    private String updatedDateTime;
    /**
     * Boxed so it can be null; the parcel code marks that case with a presence byte.
     */
    private Long addedBy;
    private Long updatedBy;
    private String emailId;
    private String fullDescription;
    private String shortDescription;
    private String publisherName;
    private String editor;
    private String author;
    private String printEditionBasedOn;
    private String ISBN10;
    private String ISBN13;
    private String Status;

    /**
     * Leaves every field null; values arrive through the setters.
     */
    public Product() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: ten strings, two optional longs, then ten
     * more strings.
     */
    public Product(Parcel in) {
        this.productKey = in.readString();
        this.productName = in.readString();
        this.SKU = in.readString();
        this.price = in.readString();
        this.imagePath = in.readString();
        this.playStoreURL = in.readString();
        this.category = in.readString();
        this.metadata = in.readString();
        this.createdDateTime = in.readString();
        this.updatedDateTime = in.readString();
        // A zero byte means the writer had null and no long follows; any other value means a long
        // comes next. For addedBy 42 the writer puts 1, then 42.
        if (in.readByte() == 0) {
            this.addedBy = null;
        } else {
            this.addedBy = in.readLong();
        }
        if (in.readByte() == 0) {
            this.updatedBy = null;
        } else {
            this.updatedBy = in.readLong();
        }
        this.emailId = in.readString();
        this.fullDescription = in.readString();
        this.shortDescription = in.readString();
        this.publisherName = in.readString();
        this.editor = in.readString();
        this.author = in.readString();
        this.printEditionBasedOn = in.readString();
        this.ISBN10 = in.readString();
        this.ISBN13 = in.readString();
        this.Status = in.readString();
    }

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * May return null when the value was never set or arrived as null through a Parcel.
     */
    public Long getAddedBy() {
        return addedBy;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getEditor() {
        return editor;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getISBN10() {
        return ISBN10;
    }

    public String getISBN13() {
        return ISBN13;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getPlayStoreURL() {
        return playStoreURL;
    }

    public String getPrice() {
        return price;
    }

    public String getPrintEditionBasedOn() {
        return printEditionBasedOn;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getSKU() {
        return SKU;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getStatus() {
        return Status;
    }

    public Long getUpdatedBy() {
        return updatedBy;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setAddedBy(Long addedBy) {
        this.addedBy = addedBy;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }

    public void setISBN10(String ISBN10) {
        this.ISBN10 = ISBN10;
    }

    public void setISBN13(String ISBN13) {
        this.ISBN13 = ISBN13;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setPlayStoreURL(String playStoreURL) {
        this.playStoreURL = playStoreURL;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrintEditionBasedOn(String printEditionBasedOn) {
        this.printEditionBasedOn = printEditionBasedOn;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    /**
     * The field name starts with a capital letter, so the plain assignment needs no this to tell
     * it from the parameter.
     */
    public void setStatus(String status) {
        Status = status;
    }

    public void setUpdatedBy(Long updatedBy) {
        this.updatedBy = updatedBy;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    /**
     * Changing the order here without the same change in the Parcel constructor would shift every
     * later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productKey);
        dest.writeString(this.productName);
        dest.writeString(this.SKU);
        dest.writeString(this.price);
        dest.writeString(this.imagePath);
        dest.writeString(this.playStoreURL);
        dest.writeString(this.category);
        dest.writeString(this.metadata);
        dest.writeString(this.createdDateTime);
        dest.writeString(this.updatedDateTime);
        // Writes 0 alone for null, or 1 followed by the value, which is what the constructor's
        // readByte checks expect.
        if (this.addedBy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.addedBy);
        }
        if (this.updatedBy == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.updatedBy);
        }
        dest.writeString(this.emailId);
        dest.writeString(this.fullDescription);
        dest.writeString(this.shortDescription);
        dest.writeString(this.publisherName);
        dest.writeString(this.editor);
        dest.writeString(this.author);
        dest.writeString(this.printEditionBasedOn);
        dest.writeString(this.ISBN10);
        dest.writeString(this.ISBN13);
        dest.writeString(this.Status);
    }
}
