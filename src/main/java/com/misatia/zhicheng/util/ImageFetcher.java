/*
 * Puts the loading placeholder on an ImageView, then fills the view either at once from the memory
 * cache or from a background LoadTask. The task tries the disk cache, then the network, stores the
 * bytes on disk and the bitmap in memory, and decodes a downscaled copy. The view's tag holds the
 * url it last asked for, so a late task for a reused row does not overwrite a newer image.
 * addImageCache should come before loadImage; without it every load downloads and nothing is
 * cached.
 */
package com.misatia.zhicheng.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.misatia.zhicheng.CommonLibs;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from urls into ImageViews in the background, through an ImageCache
 * (memory, then disk, then network), scaled down to about imageSize pixels.
 */
public class ImageFetcher {

	/**
	 * This is the minimum side, in pixels, that decode keeps; 0 or less means no downscaling.
	 */
	private final int mImageSize;
	/**
	 * 0 means no placeholder is set.
	 */
	private int mLoadingResId;
	private ImageCache mImageCache;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingResId = resId;
	}

	public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) {
		mImageCache = ImageCache.findOrCreateCache(fm, params);
	}

	public void loadImage(String url, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		// The tag is set before any early return, so an older pending task for this view sees a
		// mismatch even when the new url is empty.
		imageView.setTag(url); // the url this view now wants
		if (mLoadingResId != 0) {
			imageView.setImageResource(mLoadingResId);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		// A memory hit is shown synchronously on the calling thread, with no task.
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new LoadTask(url, imageView).execute();
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		LoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// Disk comes before network; a disk hit skips the download.
				byte[] data = mImageCache == null ? null : mImageCache.getBytesFromDisk(url);
				if (data == null) {
					data = download(url);
					if (data != null && mImageCache != null) {
						// The raw bytes are cached, not the bitmap, so each later load decodes
						// them again at mImageSize.
						mImageCache.addBytesToDisk(url, data);
					}
				}
				// decode returns null for bytes it cannot read, and then nothing goes into the
				// memory cache.
				Bitmap bitmap = data == null ? null : decode(data, mImageSize);
				if (bitmap != null && mImageCache != null) {
					mImageCache.addBitmapToMemCache(url, bitmap);
				}
				return bitmap;
			} catch (Throwable e) { // includes OutOfMemoryError; leave the loading image
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The url check drops the result when the view has since been given another url.
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect may take up to 10 s and each read up to 20 s before an exception ends the
			// task.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// A non-200 answer returns null, so error pages are neither decoded nor cached.
			// Connection failures throw and are caught in doInBackground.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// readBytes closes the stream, and disconnect in the finally block runs after it.
			return CommonLibs.readBytes(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/** Decodes with the largest power-of-two sample size that keeps both sides >= size. */
	static Bitmap decode(byte[] data, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated; unreadable data leaves them at -1, so the loop does not run.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (size > 0) {
			// For 1000x800 and size 200: 500x400 passes, so sample is 2; 250x200 passes, so sample
			// is 4; 125x100 fails. The result is sample 4, a 250x200 bitmap.
			while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
