/*
 * Performs one blocking HTTP POST: the optional entity is written as the request body, and the
 * response body is returned as a string, or null on any failure or non-200 status.
 */
package com.xxx.sdk.core.http.methods;

import com.xxx.sdk.core.http.entity.IHttpEntity;
import com.xxx.sdk.core.http.entity.UrlEncodedFormEntity;
import com.xxx.sdk.core.http.utils.HttpUtils;
import com.xxx.sdk.core.log.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpPost {
	private String url;
	private IHttpEntity entity;
	
	public HttpPost(String url) {
		this.url = url;
		this.entity = null;
	}
	
	public HttpPost(String url, IHttpEntity entity) {
		this.url = url;
		this.entity = entity;
	}
	
	public HttpPost(String url, Map<String, String> params) {
		this.url = url;

        // With null params, or if building the form entity throws, entity stays null and execute
        // sends a form request with no body.
        if (params != null) {
        	try {
				entity = new UrlEncodedFormEntity(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	
	public String execute() {
		String result = null;
        HttpURLConnection con = null;
        
        try {
			if (url.startsWith("https")) {
				HttpUtils.appendDefaultSSLConfig();
			}

			// If opening throws, con stays null, the request is skipped and execute returns null.
			con = (HttpURLConnection) new URL(url).openConnection();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
		// only talk to the server when the connection could be opened
		if (con != null) {
			try {
		        con.setDoInput(true);
		        // Output must be enabled before getOutputStream is used to write the body.
		        con.setDoOutput(true);
		        con.setUseCaches(false);
		        con.setRequestMethod("POST");
		        // Without an entity the header still claims form encoding, though no body is
		        // written.
		        con.setRequestProperty("Content-Type", entity == null ? 
		        		"application/x-www-form-urlencoded" : entity.getContentType());
		
		        Log.d("HttpPost", "post url:" + url);
		        
		        if (entity != null) {
					Log.d("HttpPost", "post params:" + entity.toString());
		            entity.writeTo(con.getOutputStream());
		        }
		        
				// The body is fully written before the response is read; a status of 400 or above
				// makes getInputStream throw, which ends in the catch.
				InputStream is = con.getInputStream();
				
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				    result = HttpUtils.parseHttpResponse(is);
				} else {
				    Log.e("HttpPost", "post connection failed. code:" + 
				    		con.getResponseCode() + ";url:" + url);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (con != null) {
			        con.disconnect();
			    }
			}
		}
		
		Log.d("HttpPost", "http post result:" + result);
        
        return result;
	}
}
