/*
 * Builds toasts from a custom layout with an optional icon, placed at the bottom centre of the
 * screen.
 */
package com.telbeza.lonestar.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbeza.Lonestar.hlthassm.R;

public class CustomToast
extends Toast {
    public CustomToast(Context context) {
        super(context);
    }

    /**
     * Overwritten on every makeToast call, so it holds only the most recently built toast.
     */
    private static CustomToast lastToast;

    public static CustomToast makeToast(Context context, String message, Drawable drawable, int duration) {
        // Inflated without a parent because a toast view has no container; context must provide
        // the layout inflater service.
        View toastView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_toast_view, null);
        ImageView imageView = (ImageView) toastView.findViewById(R.id.toast_image);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_text);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            // GONE removes the icon's space, so the text sits alone.
            imageView.setVisibility(View.GONE);
        }
        textView.setText(message);
        lastToast = new CustomToast(context);
        lastToast.setView(toastView);
        // duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        lastToast.setDuration(duration);
        // Offsets are in pixels: none horizontally and 16 above the bottom edge.
        lastToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 16);
        // The toast is returned without being shown; the caller must call show().
        return lastToast;
    }
}
