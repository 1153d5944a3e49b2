/*
 * Wraps a Bitmap in a BitmapDrawable built with the given context's resources, for code that needs
 * a Drawable.
 */
package com.telbeza.lonestar.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
