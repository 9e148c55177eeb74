/*
 * Declares the MIDP contract for one HTTP exchange: the request method and properties are set
 * first, then the response status, message and headers are read.
 */
package com.jalrorel.game.tg;

import java.io.IOException;

/**
 * Mirror of the MIDP HttpConnection, implemented by Connector.AndroidHttpConnection.
 */
public interface HttpConnection extends ContentConnection {
	/**
	 * The status getResponseCode returns for a successful request.
	 */
	int HTTP_OK = 200;
	long getDate() throws IOException;
	long getExpiration() throws IOException;
	String getFile();
	/**
	 * Header fields are addressed by zero-based index and pair with getHeaderFieldKey(n).
	 */
	String getHeaderField(int n) throws IOException;
	String getHeaderField(String name) throws IOException;
	/**
	 * def is returned when the header is absent or cannot be parsed.
	 */
	long getHeaderFieldDate(String name, long def) throws IOException;
	int getHeaderFieldInt(String name, int def) throws IOException;
	String getHeaderFieldKey(int n) throws IOException;
	String getHost();
	long getLastModified() throws IOException;
	int getPort();
	String getProtocol();
	String getQuery();
	String getRef();
	String getRequestMethod();
	String getRequestProperty(String key);
	int getResponseCode() throws IOException;
	String getResponseMessage() throws IOException;
	String getURL();
	void setRequestMethod(String method) throws IOException;
	void setRequestProperty(String key, String value) throws IOException;
}
