/*
 * Loads bitmaps from HTTP URLs into image views in the background and keeps a per-instance cache
 * of soft references keyed by URL. loadBitmap reads the URL from the view's tag and shows a live
 * cached bitmap at once. Otherwise it shows a default image and queues the view for a single
 * worker thread that is created on first use. The worker downloads each queued URL in turn, caches
 * the result and posts the background change through the supplied handler, then waits while its
 * queue is empty until load wakes it. releaseBitmapCache recycles and drops every cached bitmap.
 */
package com.xxx.sdk.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class AsyncImageLoader {
	private Context context;
	private LoaderThread thread;
	private Handler handler;
	private Map<String,SoftReference<Bitmap>> imgCache;
	
	public AsyncImageLoader(Context context,Handler handler){
		this.context=context;
		this.handler=handler;
		// Shared with the worker thread, which puts the downloaded bitmaps.
		imgCache=Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
	}
	
	/**
	 * Either stream may be null, and an IOException is printed rather than thrown.
	 */
	public static void closeStream(InputStream input, OutputStream output) {
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
   /**
    * Returns null when the URL is malformed, the connection fails or the data cannot be decoded as
    * an image. A connect timeout of 0 means no limit, so the call blocks until the connection is
    * made or fails.
    */
   public static Bitmap getHttpBitmap(String urlString) {  
       URL url;  
       Bitmap bitmap = null;  
       InputStream input = null;  
       try {  
           url = new URL(urlString);  
           HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();  
           httpURLConnection.setConnectTimeout(0);
           httpURLConnection.setDoInput(true);  
           httpURLConnection.connect();  
           input = httpURLConnection.getInputStream();  
           bitmap = BitmapFactory.decodeStream(input);  
       } catch (IOException e) {  
           e.printStackTrace();  
       }finally{  
              closeStream(input, null);  
       }  
       return bitmap;  
   } 

    public static String getImageName(String url){  
           String[] strs = url.split("/");  
           if(strs.length > 1) {  
               return  strs[strs.length - 1];
           } else {  
               return strs[0];  
           }  
    } 
    
    
    public int getDefaultImage(){
    	return ResourceUtils.getResourceID(context,"R.drawable.x_default_load_image");
    }
    
	/**
	 * The view's tag must hold the URL string. It is both the cache key and the marker the worker
	 * checks to see whether the view still wants this image.
	 */
	public void loadBitmap(ImageView img){
		String url = (String) img.getTag();
		 if(imgCache.containsKey(url)){
	            SoftReference<Bitmap> reference = imgCache.get(url);
	            // The reference may have been cleared by the collector, or may hold null because
	            // the download failed. In either case the entry is dropped and the image is
	            // fetched again.
	            Bitmap b=reference.get();
	            if(b!=null){
	                img.setBackground(new BitmapDrawable(context.getResources(), b));
	            	return;
	            } else {
	                imgCache.remove(url);
	            }
	        }
		
		img.setBackgroundResource(this.getDefaultImage());
		// The first call creates and starts the worker with this task, and later calls hand their
		// tasks to that same worker.
		if(thread==null){
			thread=new LoaderThread(img,url);
			thread.start();
		}else{
			thread.load(img,url);
		}
	}
	
	public void releaseBitmapCache(){
		if(imgCache!=null){
			synchronized (imgCache) {
				// Iterating a synchronized map needs the map's own lock held by hand, which keeps
				// the worker from adding entries in the middle of the loop.
				Iterator<Entry<String, SoftReference<Bitmap>>> iter=imgCache.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, SoftReference<Bitmap>> entry = iter.next();
					Bitmap bt=entry.getValue().get();
					if(bt!=null){
						bt.recycle();
					}
				}
				imgCache.clear();
			}
		}
	}
	    
	/**
	 * mIsWait tells load whether the worker is parked in wait and needs a notify. mTaskMap is the
	 * queue: its insertion order makes it first in, first out, and because it is keyed by URL, a
	 * repeated URL replaces its view while keeping its place.
	 */
	private class LoaderThread extends Thread{
		private boolean mIsWait;
		private LinkedHashMap<String, ImageView> mTaskMap;
		
		/**
		 * The first task is queued before start, so the run loop begins with a non-empty queue.
		 */
		public LoaderThread(ImageView img,String url){
			mTaskMap=new LinkedHashMap<String, ImageView>();
			mTaskMap.put(url, img);
		}
		
		public void load(ImageView img,String url){
			// The queue is changed and checked under the worker's lock, so a task queued while the
			// worker is about to wait still wakes it.
			synchronized (this) {
				mTaskMap.remove(img);
				mTaskMap.put(url, img);
				if(mIsWait){
					super.notify();
				}
			}
		}
		
		public void run(){
			            try {
			                while(mTaskMap.size() > 0) {
			                    mIsWait = false;
			                    String key;
			                    final ImageView imageView;
			                    synchronized (this) {
			                        // The oldest entry is taken under the same lock that load uses
			                        // to add entries.
			                        key = mTaskMap.keySet().iterator().next();
			                        imageView = mTaskMap.remove(key);
			                    }
			                    
			                    // A failing task is printed and the worker goes on to the next one.
			                    try {
			                        // skip views that were rebound to another url meanwhile
			                        if(key.equals(imageView.getTag())) {
			                        	// The result is cached even when it is null; loadBitmap
			                        	// then finds an empty reference and queues the URL again.
			                        	final Bitmap bitmap=getHttpBitmap(key);
			                            imgCache.put(key, new SoftReference<Bitmap>(bitmap));
			                            // The tag is checked again because the view may have been
			                            // rebound during the download.
			                            if(key.equals(imageView.getTag())){
			                            	 // The background is set through the handler so that
			                            	 // the view is touched only on the handler's thread.
			                            	 handler.post(new Runnable() {  
			                                     public void run() {
			                                    	 try{ 
			                                             imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
			                                    	 }catch(Exception e){
			                                    		 e.printStackTrace();  
			                                    	 }
			                                     }  
			                                 }); 
			                            }
			                        }
			                    } catch (RuntimeException e) {
			                        e.printStackTrace();
			                    }
			                    
			                    // wait until load() queues a new task
			                    synchronized (this) {
			                        // If the worker wakes while the queue is still empty, the loop
			                        // condition fails and the thread ends. An InterruptedException
			                        // from wait also ends it through the outer catch.
			                        if(mTaskMap.isEmpty()) {
			                            mIsWait = true;
			                            super.wait();
			                        }
			                    }

			                }
			            } catch (Exception e) {
			                e.printStackTrace();
			            }
				}
			}
	
}
