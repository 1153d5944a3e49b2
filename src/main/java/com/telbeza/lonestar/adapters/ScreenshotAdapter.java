/*
 * Shows screenshot image URIs in a list-style view, each as a downsampled thumbnail with a remove
 * button that deletes its URI from the shared list and redraws. decodeSampledBitmap reads the
 * image size first and then decodes at a power-of-two reduction, keeping the thumbnail near the
 * requested side length.
 */
package com.telbeza.lonestar.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.telbeza.Lonestar.hlthassm.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScreenshotAdapter extends ArrayAdapter<Uri> {

    private Context context;
    private int layoutResId;
    private ArrayList<Uri> uris;
    /**
     * Opens the URI twice because the first stream is used up just reading the bounds. The sample
     * size is the largest power of two that keeps both sides at or above minSideLength: 1200x800
     * with 150 becomes 600x400, then 300x200, stops before 150x100, and gives scale 4.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri imageUri, int minSideLength) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            BitmapFactory.decodeStream(in, null, boundsOptions);
        }
        int scale = 1;
        int width = boundsOptions.outWidth, height = boundsOptions.outHeight;
        while (true) {
            // If the bounds could not be read, outWidth is -1, and -1 / 2 is 0 in integer
            // division, so the loop stops at once and the full image is decoded.
            if (width / 2 < minSideLength || height / 2 < minSideLength) {
                break;
            }
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        // Decode with inSampleSize
        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = scale;
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            return BitmapFactory.decodeStream(in, null, sampleOptions);
        }
    }//decodeSampledBitmap
    /**
     * Returns the same list the adapter shows, so it reflects removals made by the remove buttons.
     */
    public ArrayList<Uri>getUris(){
        return uris;
    }

    public ScreenshotAdapter(Context context, int layoutResourceId, ArrayList<Uri> uris) {
        super(context, layoutResourceId, uris);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.uris = uris;
    }


    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        try {
            ScreenshotHolder holder;
            if (row == null) {
                // Requires the constructor's context to be an Activity, because it is cast here to
                // get its inflater.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new ScreenshotHolder();

                holder.screenshot = row.findViewById(R.id.screenshot);
                holder.screenshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.screenshot.setPadding(8, 8, 8, 8);

                holder.removeButton = row.findViewById(R.id.screenshot_remove);
                holder.removeButton.setColorFilter(context.getResources().getColor(R.color.Red));
                row.setTag(holder);
                holder.screenshot.setImageBitmap(decodeSampledBitmap(context, uris.get(position), 150));
            } else {
                holder = (ScreenshotHolder) row.getTag();
            }

            holder.screenshot.setImageBitmap(decodeSampledBitmap(context, uris.get(position), 150));

            holder.removeButton.setImageResource(R.drawable.ic_round_remove_circle_24px);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // uris is the list handed to the ArrayAdapter superclass, so removing from it
                    // changes the count the adapter reports; position is the one captured when
                    // this row was bound.
                    uris.remove(position);
                    notifyDataSetChanged();
                }
            });

        } catch (IOException e) {
            // A URI that cannot be opened leaves the row with whatever image it already held, and
            // the row is still returned.
            e.printStackTrace();
        }
        return row;


    }

    static class ScreenshotHolder {
        ImageView screenshot;
        ImageView removeButton;
    }
}
