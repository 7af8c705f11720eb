/*
 * Loads bitmaps by URL for image views and list rows, backed by a static map of soft references
 * that every instance shares. Each load method checks that map first. On a miss, loadDrawable tags
 * the view with the URL and runs CanvasImageTask, which downloads, caches and sets the bitmap only
 * if the view still carries that tag. loadImage instead downloads on a plain thread through
 * downImageFromUrl, which decodes twice to pick a sample size, and posts the result to a Handler
 * made on the caller's thread. loadImage2 only reads the cache and never downloads.
 */
package com.norderex.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    // 各实例共用，加载线程与主线程同时读写
    public static Map<String, SoftReference<Bitmap>> imageCache;
 
    /**
     * The map is created only by the first instance and reused by later ones, so an instance must
     * be constructed before any load method runs or imageCache is still null.
     */
    public AsyncImageLoader() {
        if (imageCache == null)
            imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }
    public interface ImageCallback {
        public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl);
    }
    public interface ImageCallback2 {
        public void imageLoaded(Bitmap imageDrawable, String imageUrl);
    }
	public Bitmap loadDrawable(final String imageUrl,final ImageView imageView, final ImageCallback imageCallback) {
	    if (imageCache.containsKey(imageUrl)) {
	    	 SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
	         // The collector may clear a soft reference under memory pressure, so a key present in
	         // the map can still yield null, which falls through to a reload.
	         Bitmap imd = softReference.get();
	         if (imd != null) {
	             return imd;
	         }
	    }//没有或已被回收：开始线程，加载图片
		// The tag records the URL this view currently wants; the task reads it and onPostExecute
		// compares it again, so a recycled view since given another URL is not overwritten.
		imageView.setTag(imageUrl);
		new CanvasImageTask().execute(imageView);
		// Null means the task will set the bitmap on the view later.
		return null;
	}
	public Bitmap loadImage(final int position,final String imageUrl,final ImageCallback2 imageCallback) {
		Bitmap bm = null;
	    if (imageCache.containsKey(imageUrl)) {
	         SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
	         final Bitmap imd = softReference.get();
	         if (imd != null) {
	              bm = imd;
	 			// On a hit the callback fires synchronously, before the same bitmap is returned.
	 			imageCallback.imageLoaded(imd, imageUrl);
	         }
	    }
	    
	    if(bm == null)
	    {
			// The Handler binds to the looper of the calling thread, so the callback runs on that
			// thread, which must have a looper, normally the main thread.
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					imageCallback.imageLoaded((Bitmap) msg.obj, imageUrl);
					super.handleMessage(msg);
				}
			};
			
			new Thread(new Runnable() {
				@Override
				public void run() {
				 
					Bitmap bm = downImageFromUrl(imageUrl);
					// A failed download neither caches nor calls back, leaving the caller with
					// only its null result.
					if (bm != null) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bm));
						Message message = handler.obtainMessage(0, bm);
						handler.sendMessage(message);
					}
					
				}
			}).start();
	    }
	   return bm;
	}
	
	
	
	public Bitmap loadImage2(Context myContext,final int position,String imageUrl) {
		Bitmap bm = null;
		
		
	    if (imageCache.containsKey(imageUrl)) {
	         SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
	         final Bitmap imd = softReference.get();
	         if (imd != null) {
	              bm = imd;
	 			
	         }
	    }
	    
	   return bm;
	}
	
 
    public class CanvasImageTask extends AsyncTask <ImageView, Void, Bitmap>  {
        private ImageView gView = null;
        private String url;
        @Override
		protected Bitmap doInBackground(ImageView... Image) {
        	Bitmap d = null;
        	ImageView image = Image[0];
        	if(image.getTag() != null)
        	{
	        	try
	        	{
	        	     	url = image.getTag().toString();
	        	     	URL aURL = new URL(url);
	        	     	URLConnection conn = aURL.openConnection();
	        			HttpURLConnection httpConn = (HttpURLConnection)conn; 
	        			httpConn.setDoInput(true); 
	        			conn.setConnectTimeout(10000);
	        			conn.setReadTimeout(10000);
	        			httpConn.connect(); 
	        	     	InputStream is = conn.getInputStream();
	        	     	d = BitmapFactory.decodeStream(is);
	        	     	is.close();
	        	     	imageCache.put(image.getTag().toString(), new SoftReference<Bitmap>(d));
	        	     	
	        	     	
	        	   }
	        	     	catch (Exception e)
	        	       {
	        	    	    e.printStackTrace();
	        	         	return null;
	        	        }
        	}
        	gView = image;
        	return d;
        }
		@Override
		protected void onPostExecute(Bitmap bm)
		{
			// 行已换给别的图片时不设置
			if(bm != null && url.equals(gView.getTag()))
			{
				gView.setImageBitmap(bm);
				gView = null;//不释放gview释放不了内存
			}
			
		}
    }
    
    
    public static Bitmap downImageFromUrl(String imgUrl) {
    	Bitmap ret = null;
    	BitmapFactory.Options options;
    	
		Log.i("bz", "开始下载");
		
		     options = new BitmapFactory.Options();
		     options.inPurgeable = true;
		     options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
		     // The first pass only fills options.outWidth and allocates no pixels; the stream it
		     // consumes must be reopened for the real decode.
		     options.inJustDecodeBounds = true;
			 InputStream is = null;
			try {
				is = new URL(imgUrl).openStream();
				BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) { 
				e.printStackTrace();
				return null;
			}
			 options.inJustDecodeBounds = false;
			// options.outWidth = original width
			float xscale = options.outWidth/200;
			   if(xscale < 1) xscale = 1;
			int xRatio =  Math.round(xscale);
			 
			// A sample size of 2 decodes every second pixel, giving about half the width and a
			// quarter of the memory.
			options.inSampleSize = xRatio;
			
			// The image is fetched from the network a second time for the full decode.
			try {
				is = new URL(imgUrl).openStream();
				//根据相应尺寸再解析出一个位图Bitmap
				ret = BitmapFactory.decodeStream(is, null, options);
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}
		
	    // Null if the second open, the read or the decode fails.
	    return  ret;
	}
}
