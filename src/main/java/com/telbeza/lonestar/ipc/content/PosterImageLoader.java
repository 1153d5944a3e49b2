/*
 * Loads a title's logo/PosterImage.png and resizes it by a factor chosen from the screen's density
 * bucket. initialize must be called first: it stores the base path and the Context that
 * getDensityScale reads display metrics from.
 */
package com.telbeza.lonestar.ipc.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.DisplayMetrics;

import java.io.File;

class PosterImageLoader extends BaseContentLoader {

	private Context context;

	public PosterImageLoader() {		
	}
	
	@Override
	public void initialize(Context context, String basePath) {
		super.initialize(context, basePath);		
		this.context = context;
	}

	/**
	 * Factors are relative to XXHIGH, which keeps the image at full size. Lower buckets shrink the
	 * image and XXXHIGH enlarges it. Any density not listed, including in-between values, falls
	 * through with a factor of 1.
	 */
	public float getDensityScale() {
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		int densityDpi = displaymetrics.densityDpi;
		
		float factor = 1;

		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			factor = 0.25f;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			factor = 0.33333334f;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			factor = 0.5f;
			break;
		case DisplayMetrics.DENSITY_TV:
			factor = 0.4333333f;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			factor = 0.6666667f;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			factor = 1;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			factor = 1.3333334f;
			break;
		}
		
		return factor;
	}
	
	/**
	 * Decodes at full resolution, then scales both sides by the factor and truncates. For example,
	 * 600x900 on a HIGH screen (0.5) gives 300x450. Any failure returns null: a missing file makes
	 * decodeFile return null, so getWidth throws. A 3-pixel width at 0.25 truncates to 0, so
	 * createScaledBitmap throws.
	 */
	public Bitmap loadPosterImage() {
		String imageLogoPath = resolvePath("logo" + File.separator + "PosterImage.png");
		Bitmap posterImage = null;
		Options options = new Options();
		float scale = getDensityScale();
		
		try {
			options.inSampleSize = 1;
			Bitmap bitmap = BitmapFactory.decodeFile(imageLogoPath, options);
			posterImage = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale), true);
		} catch (Exception e) {
		}

		return posterImage;
	}
}
