// Stand-in for com.ogaclejapan.arclayout.ArcLayout (com.ogaclejapan.arclayout:library),
// which no registry here serves.
// Not the library's code: written from the app's calls (HomeBinding, HomeActivity, activity_home.xml),
// with only what they use: the XML constructors and ViewGroup's own members. No custom attributes.
// Lays its visible children out on a circle around the layout's centre, at evenly spaced angles,
// the first at the top and the others clockwise. The radius follows from the layout's size
// (wrap_content: 96dp); each child is centred on its point of the circle.
package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ArcLayout extends ViewGroup {
    private static final float WRAP_CONTENT_RADIUS_DP = 96f;

    private final int wrapContentRadius;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wrapContentRadius = Math.round(WRAP_CONTENT_RADIUS_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChildren(unspecified, unspecified);
        int diameter = 2 * wrapContentRadius + largestChildSize();
        int width = diameter + getPaddingLeft() + getPaddingRight();
        int height = diameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int contentWidth = right - left - getPaddingLeft() - getPaddingRight();
        int contentHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        double centreX = getPaddingLeft() + contentWidth / 2.0;
        double centreY = getPaddingTop() + contentHeight / 2.0;
        double radius = Math.max(0, (Math.min(contentWidth, contentHeight) - largestChildSize()) / 2.0);

        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Screen y grows downwards, so growing angles go clockwise; -90 degrees is the top.
            double angle = Math.toRadians(-90 + 360.0 * index / count);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int childLeft = (int) Math.round(centreX + radius * Math.cos(angle) - childWidth / 2.0);
            int childTop = (int) Math.round(centreY + radius * Math.sin(angle) - childHeight / 2.0);
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            index++;
        }
    }

    private int largestChildSize() {
        int largest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
            }
        }
        return largest;
    }
}
