/*
 * Holds a password-reset reply of status and message parsed by Gson; only the message has a
 * getter, while equality, hashing and toString use both fields.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class ResetPasswordApiResponse {

  @Expose
  @SerializedName("status")
  private String status;

  @Expose
  @SerializedName("message")
  private String message;

  public final String getMessage() {
    return this.message;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof ResetPasswordApiResponse) {
        ResetPasswordApiResponse response = (ResetPasswordApiResponse)other;
        if (Intrinsics.areEqual(this.status, response.status) && Intrinsics.areEqual(this.message, response.message)) {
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
    // Gives status.hashCode() * 31 + message.hashCode(), a null field adding 0, so status "a" with
    // a null message gives 97 * 31 = 3007.
    String value = this.status;
    int lastHash = 0;
    int hash = (value != null ? value.hashCode() : 0) * 31;
    value = this.message;
    if (value != null) {
      lastHash = value.hashCode();
    }

    return hash + lastHash;
  }

  @Override
  public String toString() {
    return "ResetPasswordApiResponse(status=" + this.status + ", message=" + this.message + ")";
  }

}
