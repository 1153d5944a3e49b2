/*
 * Gives each voucher request outcome an integer result code, from SUCCESS at 0 to
 * UNHANDLED_EXCEPTION at 100.
 */
package com.telbeza.lonestar.activities;

enum VoucherResultCode {
    SUCCESS(0),
    REQUEST_TYPE_INVALID(1),
    CAMPAIGN_NOT_STARTED(2),
    INVALID_VOUCHER_CODE(3),
    PRODUCT_NOT_ASSIGNED(4),
    CAMPAIGN_ENDED(5),
    UNHANDLED_EXCEPTION(100);


    public final int code;

    VoucherResultCode(int result) {
        this.code = result;
    }

}
