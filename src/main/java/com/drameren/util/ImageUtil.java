/*
 * Wraps the Universal Image Loader singleton with shared placeholder and caching options, and
 * turns a file or media Uri into a file path. It also decodes local files at reduced size with
 * sampleSize, which ImageCompress uses as well.
 */
package com.drameren.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.jallero.drameren.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载（内存和磁盘缓存）与本地图片读取
 */
public class ImageUtil {

	/**
	 * One placeholder serves loading, empty URLs and failures, and results are cached in memory
	 * and on disk.
	 */
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nopic).showImageForEmptyUri(R.drawable.nopic)
			.showImageOnFail(R.drawable.nopic).cacheInMemory(true).cacheOnDisk(true).build();

	public static ImageLoader getImageLoader() {
		// The loader must have been initialized before displayImage is used.
		return ImageLoader.getInstance();
	}

	public static void displayImage(Context context, String url, ImageView imageView) {
		getImageLoader().displayImage(url, imageView, OPTIONS);
	}

	/**
	 * 把相册或文件 Uri 转为文件路径
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String path = null;
		// Other schemes are looked up through the media store's DATA column; no row gives null.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 按目标尺寸缩小采样读取图片
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		// Reset, or the second call would again return bounds only.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int size = 1;
		// Doubles while one more halving keeps both sides at least the target: 1000×2000 against
		// 720×1280 stays at 1, since 500 is under 720.
		while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
			size *= 2;
		}
		return size;
	}
}
