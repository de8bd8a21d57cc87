/*
 * Holds one shared client that queues requests on a fixed pool of three threads. init must run
 * first, because until then every get and post silently does nothing, while isWaiting and destroy
 * use the fields directly.
 */
package com.xxx.sdk.core.http;

import com.xxx.sdk.core.http.entity.IHttpEntity;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClient {
	private static HttpClient instance;
	
	private ExecutorService executor;
	private IHttpClient httpClient;

	public static HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		
		return instance;
	}
	
	public void destroy() {
		// shutdownNow interrupts running requests and discards queued ones, whose listeners are
		// then never called.
		executor.shutdownNow();
	}
	
	public void get(String url, IHttpClientListener listener) {
		if (httpClient != null) {
			httpClient.get(url, listener);
		}
	}
	
	public void get(String url, Map<String, String> params, 
			IHttpClientListener listener) {
		if (httpClient != null) {
			httpClient.get(url, params, listener);
		}
	}
	
	public void init() {
		// Up to three requests run at the same time and further ones wait in the pool's queue;
		// calling init again replaces both fields.
		executor = Executors.newFixedThreadPool(3);
		httpClient = new AsyncHttpClient(executor);
	}
	
	public boolean isWaiting() {
		return httpClient.isWaiting();
	}
	
	public void post(String url, IHttpClientListener listener) {
		if (httpClient != null) {
			httpClient.post(url, listener);
		}
	}
	
	public void post(String url, IHttpEntity entity, IHttpClientListener listener) {
		if (httpClient != null) {
			httpClient.post(url, entity, listener);
		}
	}
	
	public void post(String url, Map<String, String> params, 
			IHttpClientListener listener) {
		if (httpClient != null) {
			httpClient.post(url, params, listener);
		}
	}
}
