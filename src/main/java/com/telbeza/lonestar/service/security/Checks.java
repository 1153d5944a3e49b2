package com.telbeza.lonestar.service.security;

import android.text.TextUtils;

/**
 * Argument checks that throw {@link IllegalArgumentException} on failure.
 */
public class Checks {

    /**
     * Throws IllegalArgumentException, not NullPointerException, even for a null reference.
     */
    private static void check(boolean test, String msg) {
        if (!test) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Checks that the string passed in is neither null nor empty.
     *
     * @param str the string to check.
     * @param msg the message to pass in {@link IllegalArgumentException}
     *        when the string is empty.
     */
    public static void checkNotEmpty(String str, String msg) {
        // Null and zero-length strings both fail. A string of only spaces passes.
        check(!TextUtils.isEmpty(str), msg);
    }

    /**
     * Checks that the object reference passed in is not null.
     *
     * @param o the object reference to check.
     * @param message the message to pass in {@link IllegalArgumentException}
     *        when the object is null.
     */
    public static void checkNotNull(Object o, String message) {
        check(o != null, message);
    }
}
