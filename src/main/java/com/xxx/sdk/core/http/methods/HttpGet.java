/*
 * Performs one blocking HTTP GET with HttpURLConnection and returns the response body as a string,
 * or null when the request fails or the status is not 200.
 */
package com.xxx.sdk.core.http.methods;

import com.xxx.sdk.core.http.utils.HttpUtils;
import com.xxx.sdk.core.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpGet {
	private String url;
	private Map<String, String> params;
	
	public HttpGet(String url) {
		this.url = url;
		this.params = null;
	}

	public HttpGet(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public String execute() {
		String result = null;
        HttpURLConnection con = null;
        
        try {
        	// The encoded params are appended to the URL: with url /p?a=1 and query b=2 the result
        	// is /p?a=1&b=2, with /p it becomes /p?b=2, and a url already ending in & gets no
        	// second one.
        	String queryStr = HttpUtils.format(params, "UTF-8");
        	String fullUrl = url;
        	
        	if (queryStr != null) {
        		if (url.contains("?")) {
        			if (!url.endsWith("&")) {
        				fullUrl += "&";
        			}
        			
        			fullUrl += queryStr;
        		} else {
        			fullUrl += "?" + queryStr;
        		}
        	}
        	
        	Log.d("HttpGet", "the fullUrl is " + fullUrl);
        	
        	if (fullUrl.startsWith("https")) {
        		HttpUtils.appendDefaultSSLConfig();
        	}
        	
            con = (HttpURLConnection) new URL(fullUrl).openConnection();

            // For a status of 400 or above getInputStream throws, so such responses end in the
            // catch with a null result rather than in the else branch.
            InputStream is = con.getInputStream();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = HttpUtils.parseHttpResponse(is);
            } else {
                Log.e("HttpGet", "get connection failed. code:" + con.getResponseCode() + 
                		";url:" + url);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (con != null) {
            	try {
                    con.disconnect();
            	} catch (Exception e) {
				    e.printStackTrace();
				}
            }
        }
        
        Log.d("HttpGet", "http get result:" + result);
       
        return result;
	}
}
