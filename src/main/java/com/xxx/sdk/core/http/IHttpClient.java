/*
 * Contract for HTTP GET and POST calls that deliver the response text or a failure to an
 * IHttpClientListener, with POST bodies given as a map or an IHttpEntity.
 */
package com.xxx.sdk.core.http;

import com.xxx.sdk.core.http.entity.IHttpEntity;

import java.util.Map;

public interface IHttpClient {
	void get(String url, IHttpClientListener listener);

	void get(String url, Map<String, String> params, IHttpClientListener listener);

	boolean isWaiting();

	void post(String url, IHttpClientListener listener);

	void post(String url, IHttpEntity entity, IHttpClientListener listener);

	void post(String url, Map<String, String> params, IHttpClientListener listener);
}
