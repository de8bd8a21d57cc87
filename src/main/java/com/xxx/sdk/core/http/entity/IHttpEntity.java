/*
 * A request body that names its content type and writes its own bytes to a given output stream.
 */
package com.xxx.sdk.core.http.entity;

import java.io.IOException;
import java.io.OutputStream;

public interface IHttpEntity {
	String getContentType();

	void writeTo(OutputStream out) throws IOException;
}
