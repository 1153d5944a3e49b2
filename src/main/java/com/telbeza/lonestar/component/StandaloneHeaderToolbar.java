/*
 * A RelativeLayout subclass meant for XML inflation. Its constructor sets three cached size and
 * flag fields to -1, creates a Paint, and then calls init.
 */
package com.telbeza.lonestar.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class StandaloneHeaderToolbar extends RelativeLayout {
    private int cachedFlags;
    private int cachedHeight;
    private int cachedWidth;
    private Paint paint;

    public StandaloneHeaderToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandaloneHeaderToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cachedWidth = -1;
        this.cachedHeight = -1;
        this.cachedFlags = -1;
        this.paint = new Paint();
        init();
    }

    private void init() {
    }

}
