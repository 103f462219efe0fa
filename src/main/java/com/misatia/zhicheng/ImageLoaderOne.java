/*
 * Loads bitmaps into image views by URL through a two-tier memory cache backed by an HTTP
 * download. loadImage first restarts a purge timer, then checks a strong, access-ordered map of up
 * to 10 bitmaps and then a map of soft references. On a miss it starts an ImageLoadTask, which
 * downloads on a background thread, then on the main thread sets the view and stores the bitmap in
 * the first tier. Entries pushed out of the first tier move to the soft tier, and both tiers are
 * emptied if no load is requested for the purge delay.
 */
package com.misatia.zhicheng;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageLoaderOne {

	private static final String TAG = "ImageLoader";

	private static final int MAX_CAPACITY = 10;


	/**
	 * The third constructor argument true makes the map access-ordered, so the eldest entry is the
	 * least recently used one. When an insert makes the size exceed MAX_CAPACITY, that entry moves
	 * into the soft-reference tier instead of being dropped, so the 11th distinct bitmap pushes
	 * the oldest into mSecondLevelCache.
	 */
	private HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(
			5, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > MAX_CAPACITY) {
				mSecondLevelCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};


	/**
	 * Soft references let the garbage collector reclaim these bitmaps under memory pressure;
	 * getFromSecondLevelCache notices a cleared reference on lookup and removes it.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);

	private Runnable mClearCache = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};
	/**
	 * The value is in milliseconds for postDelayed: 1 * 1000000 gives 1,000,000 ms, about 16.7
	 * minutes without a loadImage call before both tiers are cleared.
	 */
	private static final long DELAY_BEFORE_PURGE = 1 * 1000000;


	/**
	 * Built with the no-argument constructor, so the purge runs on the looper of the thread that
	 * creates this loader.
	 */
	private Handler mPurgeHandler = new Handler();


	/**
	 * Removing the pending runnable before reposting keeps at most one purge queued from here, and
	 * each call pushes it back by the full delay.
	 */
	private void resetPurgeTimer() {
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}

	private void clear() {
		mFirstLevelCache.clear();
		mSecondLevelCache.clear();
	}

	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap;
		bitmap = getFromFirstLevelCache(url);
		if (bitmap == null) {
			bitmap = getFromSecondLevelCache(url);

		}
		return bitmap;
	}

	private Bitmap getFromSecondLevelCache(String url) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> softReference = mSecondLevelCache.get(url);
		if (softReference != null) {
			bitmap = softReference.get();
			if (bitmap == null) {
				mSecondLevelCache.remove(url);
			}
		}
		return bitmap;
	}

	private Bitmap getFromFirstLevelCache(String url) {
		synchronized (mFirstLevelCache) {
			final Bitmap bitmap = mFirstLevelCache.get(url);
			if (bitmap != null) {

				// Removing and re-putting moves the entry to the most-recent end, so recently
				// shown bitmaps are the last to be demoted.
				mFirstLevelCache.remove(url);
				mFirstLevelCache.put(url, bitmap);
				return bitmap;
			}
		}
		return null;
	}

	public void loadImage(String url, ImageView pic) {
		this.resetPurgeTimer();
		Bitmap bitmap = this.getBitmapFromCache(url);
		if (bitmap == null) {
			ImageLoadTask imgload = new ImageLoadTask();
			imgload.execute(url, pic);
		} else {
			pic.setImageBitmap(bitmap);
		}
	}

	public void addImage2Cache(String url, Bitmap value) {
		if (value != null && url != null) {
			synchronized (mFirstLevelCache) {
				mFirstLevelCache.put(url, value);
			}
		}
	}

	public Bitmap loadImageFromInternet(String url) {
		Bitmap bitmap = null;
		HttpClient client = AndroidHttpClient.newInstance("Android");
		HttpParams params = client.getParams(); 
        //设置连接超时和 Socket 缓冲区大小  
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpConnectionParams.setSocketBufferSize(params, 3000);
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(url);
			HttpResponse response = client.execute(httpGet);
			// 接着从响应中判断获取状态码  
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();
						bitmap = BitmapFactory.decodeStream(inputStream);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
						// The entity's remaining content is consumed whether or not decoding
						// succeeded.
						entity.consumeContent();
					}
				}
			}
		} catch (ClientProtocolException e) {
			// On a protocol or I/O failure the request is aborted and the method returns null.
			if (httpGet != null) {
				httpGet.abort();
				e.printStackTrace();
			}
		} catch (IOException e) {
			if (httpGet != null) {
				httpGet.abort();
				e.printStackTrace();
			}
		} finally {
			((AndroidHttpClient) client).close();
		}
		return bitmap;
	}

	class ImageLoadTask extends AsyncTask<Object, Integer, Bitmap> {

		String imgurl;
		ImageView destpic;

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Params must be (String url, ImageView target) in that order, as loadImage passes
			// them.
			imgurl = (String) params[0];
			destpic = (ImageView) params[1];
			publishProgress(1);
			return loadImageFromInternet(imgurl);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null result from a failed download leaves the view's current image unchanged and
			// caches nothing.
			if (bitmap != null) {
				destpic.setImageBitmap(bitmap);
				addImage2Cache(imgurl, bitmap);
			}
		}
	}

}
