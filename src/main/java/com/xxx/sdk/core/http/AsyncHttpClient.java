/*
 * Runs GET and POST requests on a caller-supplied ExecutorService so the caller never blocks: each
 * method sets the shared waiting flag, queues a task that builds an HttpGet or HttpPost and calls
 * its execute, then clears the flag and reports to the listener. A non-null body from execute goes
 * to onSuccess and a null result goes to onFail, and both callbacks run on the executor's thread
 * rather than the caller's. The flag is one field for the whole client, so with several requests
 * in flight it turns false as soon as any one of them finishes.
 */
package com.xxx.sdk.core.http;

import com.xxx.sdk.core.http.entity.IHttpEntity;
import com.xxx.sdk.core.http.methods.HttpGet;
import com.xxx.sdk.core.http.methods.HttpPost;

import java.util.Map;
import java.util.concurrent.ExecutorService;

public class AsyncHttpClient implements IHttpClient {
	private ExecutorService executor;
	/**
	 * Volatile so that a value written by a worker thread is seen by the threads that call
	 * isWaiting.
	 */
	private volatile boolean isWaiting;

	public AsyncHttpClient(ExecutorService executor) {
		this.executor = executor;
	}
	
	@Override
	public void get(final String url, final IHttpClientListener listener) {
		// Set before queueing so isWaiting reads true even while the task is still waiting for a
		// free thread.
		isWaiting = true;
		executor.execute(new Runnable() {
            @Override
            public void run() {
            	HttpGet httpGet = new HttpGet(url);
            	String result = httpGet.execute();
            	
            	// Cleared before the callback, so a listener that checks isWaiting already sees
            	// false.
            	isWaiting = false;
            	
            	if (listener != null) {
            		 if (result != null) {
                     	listener.onSuccess(result);
                     } else {
                     	listener.onFail();
                     }
            	}
            }
		});
	}

	@Override
	public void get(final String url, final Map<String, String> params, 
			final IHttpClientListener listener) {
		isWaiting = true;
		executor.execute(new Runnable() {
            @Override
            public void run() {
            	// Only this variant catches exceptions thrown by the request or by the listener;
            	// they are printed and no further callback follows.
            	try {
            		HttpGet httpGet = new HttpGet(url, params);
            		String result = httpGet.execute();
            		
            		isWaiting = false;
            		
            		if (listener != null) {
            			if (result != null) {
            				listener.onSuccess(result);
            			} else {
            				listener.onFail();
            			}
            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
		});
	}

	@Override
	public boolean isWaiting() {
		return isWaiting;
	}

	@Override
	public void post(final String url, final IHttpClientListener listener) {
		isWaiting = true;
		executor.execute(new Runnable() {
            @Override
            public void run() {
            	HttpPost httpPost = new HttpPost(url);
            	String result = httpPost.execute();
            	
                isWaiting = false;

                if (listener != null) {
                	if (result != null) {
                    	listener.onSuccess(result);
                    } else {
                    	listener.onFail();
                    }
                }
            }
		});
	}

	@Override
	public void post(final String url, final IHttpEntity entity, 
			final IHttpClientListener listener) {
		isWaiting = true;
		executor.execute(new Runnable() {
            @Override
            public void run() {
            	HttpPost httpPost = new HttpPost(url, entity);
            	String result = httpPost.execute();
                
            	isWaiting = false; 

                if (listener != null) {
                	if (result != null) {
                    	listener.onSuccess(result);
                    } else {
                    	listener.onFail();
                    }
                }
            }
		});
	}
	
	@Override
	public void post(final String url, final Map<String, String> params, 
			final IHttpClientListener listener) {
		isWaiting = true;
		executor.execute(new Runnable() {
			@Override
            public void run() {
            	HttpPost httpPost = new HttpPost(url, params);
            	String result = httpPost.execute();

                isWaiting = false;
                
                if (listener != null) {
                	if (result != null) {
                    	listener.onSuccess(result);
                    } else {
                    	listener.onFail();
                    }
                }
            }
		});
	}
}
