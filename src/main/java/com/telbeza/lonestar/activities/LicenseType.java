/*
 * Maps each license kind to the string code that onResume compares with licenseType.
 */
package com.telbeza.lonestar.activities;

enum LicenseType {
    SERIAL_NUMBER_BASED("1"),
    VOUCHER_BASED("2"),
    SERIALNUMBER_VOUCHER_BASED("3");
    public final String value;

    LicenseType(String type) {
        this.value = type;
    }
}
