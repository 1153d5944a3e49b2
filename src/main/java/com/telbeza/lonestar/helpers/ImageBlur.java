/*
 * Produces a blurred copy of a bitmap by shrinking it to 40% and running RenderScript's intrinsic
 * blur on the smaller copy. The result stays at the reduced size. All RenderScript objects are
 * destroyed before the bitmap is returned.
 */
package com.telbeza.lonestar.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class ImageBlur {

    public static Bitmap blurBitmap(Context context, Bitmap srcBitmap) {
        float SCALE_SIZE = 0.4f;
        // For example, 1000×600 becomes 400×240; the scaling below uses no filtering.
        int w = Math.round(srcBitmap.getWidth() * SCALE_SIZE);
        int h = Math.round(srcBitmap.getHeight() * SCALE_SIZE);

        srcBitmap = Bitmap.createScaledBitmap(srcBitmap, w, h, false);
        Bitmap outBitmap = Bitmap.createBitmap(srcBitmap);

        // Create renderscript
        RenderScript rs = RenderScript.create(context);

        //Create allocation types
        Allocation allocationIn = Allocation.createFromBitmap(rs, srcBitmap);
        Allocation allocationOut = Allocation.createFromBitmap(rs, outBitmap);

        //Create blur script
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Set the radius of the blur
        float BLUR_RADIUS = 15f;
        // A radius of 15 on the 40% image is about 37.5 px at the original size;
        // ScriptIntrinsicBlur accepts radii up to 25.
        theIntrinsic.setRadius(BLUR_RADIUS);

        //Perform computation
        theIntrinsic.setInput(allocationIn);
        theIntrinsic.forEach(allocationOut);

        //Copy the final bitmap created by the out Allocation
        allocationOut.copyTo(outBitmap);
        allocationIn.destroy();
        allocationOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outBitmap;
    }
}
