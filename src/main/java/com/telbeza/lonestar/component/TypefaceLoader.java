/*
 * Loads a typeface from the app's assets folder by file name, such as "Roboto-Regular.ttf".
 */
package com.telbeza.lonestar.component;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader {
    public static Typeface loadFromAsset(Context context, String typefaceName) {
        return Typeface.createFromAsset(context.getAssets(), typefaceName);
    }
}
