/*
 * Decodes an image Uri in two passes, first bounds and then pixels at a power-of-two sample size.
 * It writes the result as JPEG at quality 80 to destFile if one is given, and returns the bitmap.
 */
package com.drameren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传前压缩图片：按最大尺寸缩小采样，以 JPEG 写入 destFile
 */
public class ImageCompress {

	public static class CompressOptions {
		public Uri uri;
		public File destFile;
	}

	private static final int MAX_WIDTH = 720;
	private static final int MAX_HEIGHT = 1280;
	private static final int QUALITY = 80;

	public Bitmap compressFromUri(Context context, CompressOptions options) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(context, options.uri, bounds);
			BitmapFactory.Options decode = new BitmapFactory.Options();
			// The fresh options object decodes pixels: a 3000×4000 photo gets sample 2 and loads
			// as 1500×2000.
			decode.inSampleSize = ImageUtil.sampleSize(bounds, MAX_WIDTH, MAX_HEIGHT);
			Bitmap bitmap = decode(context, options.uri, decode);
			if (bitmap != null && options.destFile != null) {
				FileOutputStream out = new FileOutputStream(options.destFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
				out.close();
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens a new stream for each pass, since the bounds pass uses up the first; finally closes it
	 * either way.
	 */
	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
