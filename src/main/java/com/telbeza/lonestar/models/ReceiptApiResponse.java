/*
 * Holds a receipt reply of message, code and status parsed by Gson, compared and hashed on all
 * three; status has no getter.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ReceiptApiResponse {

  @Expose
  @SerializedName("message")
  private String message;

  @Expose
  @SerializedName("code")
  private String code;

  @Expose
  @SerializedName("status")
  private String status;

  public final String getCode() {
    return this.code;
  }

  public final String getMessage() {
    return this.message;
  }

  @Override
  public boolean equals(Object other) {
    // A match needs all three fields equal through the null-safe Intrinsics.areEqual.
    if (this != other) {
      if (other instanceof ReceiptApiResponse) {
        ReceiptApiResponse response = (ReceiptApiResponse)other;
        if (Intrinsics.areEqual(this.message, response.message) && Intrinsics.areEqual(this.code, response.code) && Intrinsics.areEqual(this.status, response.status)) {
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
    // Computes (message * 31 + code) * 31 + status from the field hashes, a null adding 0, so all
    // null gives 0.
    String value = this.message;
    int lastHash = 0;
    int hash = (value != null ? value.hashCode() : 0) * 31;
    value = this.code;
    hash = ((value != null ? value.hashCode() : 0) + hash) * 31;
    value = this.status;
    if (value != null) {
      lastHash = value.hashCode();
    }

    return hash + lastHash;
  }

  @Override
  public String toString() {
    // Each value sits in quotes even when null, so a missing code prints as "code"="null".
    return "{\"message\"=\"" + this.message + "\", \"code\"=\"" + this.code + "\",\"status\"=\"" + this.status + "\"}";
  }
}
