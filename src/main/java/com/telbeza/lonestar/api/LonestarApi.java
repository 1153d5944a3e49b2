package com.telbeza.lonestar.api;

import com.telbeza.lonestar.models.LoginApiResponse;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.models.ResetPasswordApiResponse;

import h.e0;

import k.a0.a;
import k.a0.o;
import k.a0.p;
import k.d_2;

public interface LonestarApi
{
    @o(".")
    d_2<LoginApiResponse> login(@a e0 body);
    
    @o(".")
    d_2<ReceiptApiResponse> postReceipt(@a e0 body);
    
    @p(".")
    d_2<ReceiptApiResponse> putReceipt(@a e0 body);
    
    @o(".")
    d_2<ResetPasswordApiResponse> resetPassword(@a e0 body);
}
