/*
 * Declares the Retrofit calls to the backend. Every method targets the relative path ".", which
 * resolves against the Retrofit base URL, so only the caller-built request body tells the
 * operations apart. Receipts are created with POST and updated with PUT.
 */
package com.telbeza.lonestar.api;

import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.models.ResetPasswordApiResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface LonestarApi
{
    @POST(".")
    Call<LoginApiResponse> login(@Body RequestBody body);
    
    @POST(".")
    Call<ReceiptApiResponse> postReceipt(@Body RequestBody body);
    
    @PUT(".")
    Call<ReceiptApiResponse> putReceipt(@Body RequestBody body);
    
    @POST(".")
    Call<ResetPasswordApiResponse> resetPassword(@Body RequestBody body);
}
