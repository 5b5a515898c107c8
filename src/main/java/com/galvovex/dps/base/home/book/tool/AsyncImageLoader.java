/*
 * Loads image drawables by URL and keeps them in a synchronized map of soft references, so memory
 * pressure can release them. The two-argument lookup only reads that cache. The timed lookup also
 * schedules an ImageLoad on a three-thread pool after a delay in seconds. ImageLoad downloads the
 * image over HTTP, caches the drawable, and posts the callback through a Handler bound to the
 * thread that created the loader, which must have a Looper. After closeLoader stops the pool, the
 * timed lookup can no longer schedule work.
 */
package com.galvovex.dps.base.home.book.tool;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {

    public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

    private ScheduledThreadPoolExecutor executorService;
    
    private final Handler handler = new Handler();

    public AsyncImageLoader() {
        executorService = new ScheduledThreadPoolExecutor(3);
    }

    /**
     * Returns the cached drawable, or null on a miss or a cleared reference; it starts no
     * download.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }
                
        return null;
    }

    /**
     * For time 2, a miss returns null at once and the download starts no sooner than 2 seconds
     * later, with the result delivered through the callback. Each miss schedules its own task.
     */
    public Drawable loadDrawable(final String imageUrl, int time, final ImageCallback imageCallback) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }
        ImageLoad imageLoad = new ImageLoad(imageUrl, imageCallback);
        executorService.schedule(imageLoad, time, TimeUnit.SECONDS);
        
        return null;
    }
    
    public void closeLoader() {
        executorService.shutdownNow();
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable);
    }
    
    class ImageLoad implements Runnable {
    	
    	private String mUrl;
    	private ImageCallback mImageCallback;
    	
    	public ImageLoad(String url, ImageCallback imageCallback) {
    		mUrl = url;
    		mImageCallback = imageCallback;
    	}

		@Override
		public void run() {
			try {
            	final Drawable drawable;
                URL m = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) m.openConnection();
                try {
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    try {
                        drawable = new BitmapDrawable(is);
                    } finally {
                        is.close();
                    }
                } finally {
                    conn.disconnect();
                }
                // Caching before posting means that the callback, and any lookup it makes, already
                // finds this URL in the cache.
                imageCache.put(mUrl, new SoftReference<Drawable>(drawable));
                handler.post(new Runnable() {
                    public void run() {
                        mImageCallback.imageLoaded(drawable);
                    };
                });
            }catch (Exception e) {
                throw new RuntimeException(e);
            }
		}
    	
    }
}
