package com.misatia.zhicheng.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import com.misatia.zhicheng.CommonLibs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Two-level image cache: bitmaps in memory (LruCache sized by bitmap bytes) and the
 * downloaded image bytes on disk, one file per url named by the MD5 of the url.
 */
public class ImageCache {

	/**
	 * Also the tag of the retained fragment, so a FragmentManager holds at most one cache found
	 * this way.
	 */
	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	public static class ImageCacheParams {
		File diskCacheDir;
		/**
		 * Default of 5 MB, kept when setMemCacheSizePercent is not called.
		 */
		int memCacheSize = 5 * 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** Memory cache size as a share (0..1) of the app's max memory. */
		public void setMemCacheSizePercent(float percent) {
			// e.g. 0.10 of a 64 MB max memory gives about 6,710,886 bytes; the clamp keeps the
			// LruCache limit a positive int.
			long size = Math.round(percent * Runtime.getRuntime().maxMemory());
			memCacheSize = (int) Math.max(1, Math.min(Integer.MAX_VALUE, size));
		}
	}

	public ImageCache(ImageCacheParams params) {
		mDiskCacheDir = params.diskCacheDir;
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are in bytes, so the limit is a byte budget; the minimum of 1 makes every
				// entry count toward it.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight());
			}
		};
	}

	/** Returns the cache kept in a retained, UI-less fragment, creating both if needed. */
	public static ImageCache findOrCreateCache(FragmentManager fm, ImageCacheParams params) {
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			// commitAllowingStateLoss lets this run even after the activity state was saved.
			fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		// A fragment retained from an earlier activity already holds a cache, and the new params
		// are then ignored.
		if (fragment.cache == null) {
			fragment.cache = new ImageCache(params);
		}
		return fragment.cache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return url == null ? null : mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/** Returns the cached bytes for the url, or null. */
	public byte[] getBytesFromDisk(String url) {
		try {
			// The file name is the 32-character MD5 hex of the url, so any url gives a
			// fixed-length name.
			File file = new File(mDiskCacheDir, CommonLibs.getMD5Str(url));
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** Stores the bytes for the url (written to a temp file, then renamed); best effort. */
	public void addBytesToDisk(String url, byte[] data) {
		try {
			mDiskCacheDir.mkdirs();
			File file = new File(mDiskCacheDir, CommonLibs.getMD5Str(url));
			// The thread id keeps two threads writing the same url from sharing one temp file.
			File tmp = new File(mDiskCacheDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
			Files.write(tmp.toPath(), data);
			// Renaming means a reader sees no file or a whole one; if the rename fails, the temp
			// file is removed and the entry stays missing.
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			// ignore
		}
	}

	/** UI-less fragment that keeps the cache across activity recreation. */
	public static class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this instance, and its cache, across activity recreation.
			setRetainInstance(true);
		}
	}
}
