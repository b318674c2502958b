/*
 * Application singleton that starts JPush and owns the app-wide Volley request queue, the image
 * loader with its bitmap cache, and the "lucky_money_settings" preferences file. getInstance
 * returns the object stored in onCreate, so it yields null before Application.onCreate has run.
 * The queue is built on first use by getRequestQueue, and the image loader reuses that same queue.
 */
package com.evralix.qianghongbao;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.evralix.lmsq.base.BaseApplication;
import com.evralix.qianghongbao.util.L;

public class QianghongbaoApp extends BaseApplication {

	private static QianghongbaoApp INSTANCE = null;
	private static final String TAG = "[LM-APP]";

	private RequestQueue volleyRequestQueue;
	private ImageLoader volleyImageLoader;
	
	public static synchronized QianghongbaoApp getInstance(){
		return INSTANCE;
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before JPush starts so that code reached from here onward can already use
		// getInstance.
		INSTANCE = this;
		/* JPush initialization */
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		/* Get the RegistrationID */
		JPushInterface.getRegistrationID(this);
	}

	public SharedPreferences getSharedPreferences(){
		return this.getSharedPreferences("lucky_money_settings",Context.MODE_PRIVATE);
	}
	
	/**
	 * Every call returns a new Editor, so edits must be committed on the same editor that made
	 * them.
	 */
	public SharedPreferences.Editor getSharedPreferencesEditor(){
		return this.getSharedPreferences("lucky_money_settings",Context.MODE_PRIVATE).edit();
	}

	/*
	 * Volley Request Queue
	 */
	
	public RequestQueue getRequestQueue(){
		if(volleyRequestQueue == null){
			L.i(TAG, "Volley.newRequestQueue called ...");
			volleyRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return volleyRequestQueue;
	}
	
	public <T> void addToRequestQueue(Request<T> req, String tag){
		L.i(TAG, "addToRequestQueue with tag:" + tag);
		// An empty or null tag falls back to TAG, the same tag the one-argument overload uses, so
		// cancelPendingRequests(TAG) removes both kinds.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}
	
	public <T> void addToRequestQueue(Request<T> req){
		req.setTag(TAG);
		getRequestQueue().add(req);
	}
	
	public void cancelPendingRequests(Object tag){
		L.i(TAG, "cancelPendingRequests with tag:" + tag);
		// With no queue yet there is nothing to cancel, and checking the field avoids creating a
		// queue just to cancel.
		if(volleyRequestQueue != null)
			volleyRequestQueue.cancelAll(tag);
	}
	
	/*
	 * Image Loader	
	 */
	public ImageLoader getVolleyImageLoader(){
		if(volleyImageLoader == null){
			L.i(TAG, "new Volley.ImageLoader called ...");
			volleyImageLoader = new ImageLoader(this.getRequestQueue(), new VolleyBitmapCache());
		}
		return volleyImageLoader;
	}

	/* Volley Image Cache */
	private class VolleyBitmapCache implements ImageLoader.ImageCache {
		
		/**
		 * Keyed by the cache key string ImageLoader passes in as url.
		 */
		private LruCache<String,Bitmap> mCache;
		
		public VolleyBitmapCache(){
			//20M cache size
			int maxSize = 20 * 1024 * 1024;
			mCache = new LruCache<String,Bitmap>(maxSize){
				
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Sizes are in bytes against the 20 MiB (20,971,520 byte) budget; a 500x500
					// ARGB_8888 bitmap has 2000 row bytes times 500 rows, 1,000,000 bytes, so
					// about 20 such images fit before the least recently used are evicted.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
				
			};
		}
		
		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
		}
		
	}
	
}
