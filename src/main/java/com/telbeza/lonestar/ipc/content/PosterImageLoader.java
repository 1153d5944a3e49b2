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

	public float getDensityScale() {
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		int densityDpi = displaymetrics.densityDpi;
		
		float factor = 1;

		switch (densityDpi) {
		case 120: // ldpi
			factor = 0.25f;
			break;
		case 160: // mdpi
			factor = 0.33333334f;
			break;
		case 240: // hdpi
			factor = 0.5f;
			break;
		case 213: // tvdpi
			factor = 0.4333333f;
			break;
		case 320: // xhdpi
			factor = 0.6666667f;
			break;
		case 480: // xxhdpi
			factor = 1;
			break;
		case 640: // xxxhdpi
			factor = 1.3333334f;
			break;
		}
		
		return factor;
	}
	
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
