/*
 * A TextView that always uses the Roboto-Regular font from the app assets. The typeface is loaded
 * once into a static field and shared by all instances, so later constructions skip the asset
 * read.
 */
package com.telbeza.lonestar.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class StandaloneTextView extends TextView {
    private static Typeface robotoTypeface;

    public StandaloneTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandaloneTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureTypeface(context);
        setTypeface(robotoTypeface);
    }

    private void ensureTypeface(Context context) {
        if (robotoTypeface == null) {
            loadTypeface(context);
        }
    }

    private void loadTypeface(Context context) {
        // A null context leaves the field null, so the next instance retries the load.
        if (context != null) {
            robotoTypeface = TypefaceLoader.loadFromAsset(context, "Roboto-Regular.ttf");
        }
    }

}
