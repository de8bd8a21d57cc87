/*
 * Builds the encoded form text once in the constructor and writes the same text on every writeTo
 * call.
 */
package com.xxx.sdk.core.http.entity;

import com.xxx.sdk.core.http.utils.HttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 表单请求体：参数按UTF-8编码为 k1=v1&k2=v2
 */
public class UrlEncodedFormEntity implements IHttpEntity {
	private String content;

	public UrlEncodedFormEntity(Map<String, String> params) throws UnsupportedEncodingException {
		content = HttpUtils.format(params, "UTF-8");
		// HttpUtils.format returns null for a null or empty map, so the body becomes empty and
		// writeTo still works.
		if (content == null) {
			content = "";
		}
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// Encoded as UTF-8 to match the charset declared in getContentType.
		out.write(content.getBytes("UTF-8"));
		out.flush();
	}

	@Override
	public String toString() {
		return content;
	}
}
