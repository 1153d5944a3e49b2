/*
 * Holds a login reply parsed by Gson, with JSON keys matching the field names, and gives it value
 * semantics: equals, hashCode and toString cover all seven fields. Only the customer id, status
 * and message have getters.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LoginApiResponse {

  @Expose
  @SerializedName("CustomerId")
  private String CustomerId;

  @Expose
  @SerializedName("FirstName")
  private String FirstName;

  @Expose
  @SerializedName("LastName")
  private String LastName;

  @Expose
  @SerializedName("Profession")
  private String Profession;

  @Expose
  @SerializedName("Specialty")
  private String Specialty;

  @Expose
  @SerializedName("status")
  private String status;

  @Expose
  @SerializedName("message")
  private String message;

  public final String getCustomerId() {
    return this.CustomerId;
  }

  public final String getMessage() {
    return this.message;
  }

  public final String getStatus() {
    return this.status;
  }

  @Override
  public boolean equals(Object other) {
    // The same instance is equal at once. Otherwise the other object must be a LoginApiResponse
    // whose fields all match through Intrinsics.areEqual, which treats two nulls as equal.
    if (this != other) {
      if (other instanceof LoginApiResponse) {
        LoginApiResponse response = (LoginApiResponse)other;
        if (Intrinsics.areEqual(this.CustomerId, response.CustomerId) && Intrinsics.areEqual(this.FirstName, response.FirstName) && Intrinsics.areEqual(this.LastName, response.LastName) && Intrinsics.areEqual(this.Profession, response.Profession) && Intrinsics.areEqual(this.Specialty, response.Specialty) && Intrinsics.areEqual(this.status, response.status) && Intrinsics.areEqual(this.message, response.message)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    // Folds the fields in order with a factor of 31, a null field adding 0. With only message set
    // the result is message.hashCode(); with only status set it is status.hashCode() * 31.
    String value = this.CustomerId;
    int lastHash = 0;
    int hash = (value != null ? value.hashCode() : 0) * 31;
    String nextValue = this.FirstName;
    int nextHash = ((nextValue != null ? nextValue.hashCode() : 0) + hash) * 31;
    nextValue = this.LastName;
    hash = ((nextValue != null ? nextValue.hashCode() : 0) + nextHash) * 31;
    nextValue = this.Profession;
    nextHash = ((nextValue != null ? nextValue.hashCode() : 0) + hash) * 31;
    nextValue = this.Specialty;
    hash = ((nextValue != null ? nextValue.hashCode() : 0) + nextHash) * 31;
    nextValue = this.status;
    nextHash = ((nextValue != null ? nextValue.hashCode() : 0) + hash) * 31;
    value = this.message;
    if (value != null) {
      lastHash = value.hashCode();
    }

    return nextHash + lastHash;
  }

  @Override
  public String toString() {
    // Null fields appear as the text null.
    return "LoginApiResponse(CustomerId=" + this.CustomerId + ", FirstName=" + this.FirstName + ", LastName=" + this.LastName + ", Profession=" + this.Profession + ", Specialty=" + this.Specialty + ", status=" + this.status + ", message=" + this.message + ")";
  }
}
