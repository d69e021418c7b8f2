package cn.garvitix.wanxue.utils.img;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 图片工具: decodes images scaled down to the screen, so large pictures do not fill the memory.
 */
public class ImageTools {

	public static Bitmap loadAdaptionBitmap(Resources res, int id) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight and allocates no pixels. The second
		// pass decodes with the sample size.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, opts);
		opts.inSampleSize = sampleSize(opts, Resources.getSystem().getDisplayMetrics());
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, id, opts);
	}

	/** null if the file is missing */
	public static Bitmap loadAdaptionBitmap(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, Resources.getSystem().getDisplayMetrics());
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** the largest power of two that keeps the image at least as large as the screen */
	private static int sampleSize(BitmapFactory.Options opts, DisplayMetrics screen) {
		// Halves the image while both sides stay at least the screen's. For 4320x7680 on
		// 1080x1920: 2 gives 2160x3840, 4 gives 1080x1920, 8 would give 540, so 4 is used. If the
		// bounds are unreadable, the result is 1.
		int size = 1;
		while (opts.outWidth / (size * 2) >= screen.widthPixels
				&& opts.outHeight / (size * 2) >= screen.heightPixels) {
			size *= 2;
		}
		return size;
	}

	/**
	 * Because of the isRecycled check, a null or an already recycled bitmap is left alone, so
	 * calling this twice is harmless.
	 */
	public static void destroyBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
