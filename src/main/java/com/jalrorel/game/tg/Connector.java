/*
 * Opens URLs through java.net and wraps each result in a MIDP-style connection object. open parses
 * the name, sets input and output from the mode, and returns an HTTP wrapper for an
 * HttpURLConnection or a plain stream wrapper otherwise. The static stream helpers call open in
 * READ_WRITE mode and take one stream from the result. The wrapper classes form a chain: the
 * stream class opens the streams, the content class adds encoding, length and type, and the HTTP
 * class adds URL, header and request accessors and disconnects on close.
 */
package com.jalrorel.game.tg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Mirror of the MIDP Connector class.
 */
public class Connector {
	/**
	 * Modes are compared with ==, so only these three values enable anything; READ_WRITE equals
	 * READ | WRITE, but it is never tested as a bit mask.
	 */
	public static final int READ  = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;
	
	/**
	 * The same connection is held twice, as the HttpURLConnection field here and as the inherited
	 * URLConnection used for stream and content calls.
	 */
	private static class AndroidHttpConnection extends AndroidContentConnection implements HttpConnection {
		protected HttpURLConnection httpURLConnection = null;
		protected AndroidHttpConnection(HttpURLConnection urlConnection) {
			super(urlConnection);
			httpURLConnection = urlConnection;
		}
		@Override
		public long getDate() throws IOException {
			return httpURLConnection.getDate();
		}
		
		@Override
		public long getExpiration() throws IOException {
			return httpURLConnection.getExpiration();
		}
		
		@Override
		public String getFile() {
			return httpURLConnection.getURL().getFile();
		}
		
		@Override
		public String getHeaderField(int n) throws IOException {
			// Returns null when n is past the last header.
			return httpURLConnection.getHeaderField(n);
		}
		
		@Override
		public String getHeaderField(String name) throws IOException {
			return httpURLConnection.getHeaderField(name);
		}
		
		@Override
		public long getHeaderFieldDate(String name, long def) throws IOException {
			// Returns def when the header is missing or cannot be parsed as a date.
			return httpURLConnection.getHeaderFieldDate(name, def);
		}
		
		@Override
		public int getHeaderFieldInt(String name, int def) throws IOException {
			return httpURLConnection.getHeaderFieldInt(name, def);
		}
		
		@Override
		public String getHeaderFieldKey(int n) throws IOException {
			return httpURLConnection.getHeaderFieldKey(n);
		}
		
		@Override
		public String getHost() {
			return httpURLConnection.getURL().getHost();
		}
		
		@Override
		public long getLastModified() throws IOException {
			return httpURLConnection.getLastModified();
		}
		
		@Override
		public int getPort() {
			// Returns -1 when the URL names no port.
			return httpURLConnection.getURL().getPort();
		}
		
		@Override
		public String getProtocol() {
			return httpURLConnection.getURL().getProtocol();
		}
		
		@Override
		public String getQuery() {
			return httpURLConnection.getURL().getQuery();
		}
		
		@Override
		public String getRef() {
			return httpURLConnection.getURL().getRef();
		}

		@Override
		public String getRequestMethod() {
			return httpURLConnection.getRequestMethod();
		}
		
		@Override
		public String getRequestProperty(String key) {
			return httpURLConnection.getRequestProperty(key);
		}

		@Override
		public int getResponseCode() throws IOException {
			return httpURLConnection.getResponseCode();
		}
		
		@Override
		public String getResponseMessage() throws IOException {
			return httpURLConnection.getResponseMessage();
		}

		@Override
		public String getURL() {
			return httpURLConnection.getURL().toString();
		}
		
		@Override
		public void setRequestMethod(String method) throws IOException {
			httpURLConnection.setRequestMethod(method);
		}
		
		@Override
		public void setRequestProperty(String key, String value) throws IOException {
			httpURLConnection.setRequestProperty(key, value);
		}
		
		@Override
		public void close() throws IOException {
			// Disconnect releases the HTTP connection; streams the caller has already opened
			// remain the caller's to close.
			httpURLConnection.disconnect();
		}
	}

	private static class AndroidContentConnection extends AndroidStreamConnection implements ContentConnection {
		protected AndroidContentConnection(URLConnection urlConnection) {
			super(urlConnection);
		}

		@Override
		public String getEncoding() {
			return urlConnection.getContentEncoding();
		}

		@Override
		public long getLength() {
			// getContentLength returns -1 when the length is unknown or does not fit in an int.
			return urlConnection.getContentLength();
		}

		@Override
		public String getType() {
			return urlConnection.getContentType();
		}
	}

	private static class AndroidStreamConnection implements StreamConnection {
		protected URLConnection urlConnection = null;
		
		protected AndroidStreamConnection(URLConnection urlConnection) {
			this.urlConnection = urlConnection;
		}
		
		/**
		 * Does nothing, so a non-HTTP connection is released only by closing the streams it
		 * opened.
		 */
		@Override
		public void close() throws IOException {
			// URLConnection doesn't have a close
		}
		@Override
		public DataInputStream openDataInputStream() throws IOException {
			return new DataInputStream(openInputStream());
		}

		@Override
		public InputStream openInputStream() throws IOException {
			return urlConnection.getInputStream();
		}

		@Override
		public DataOutputStream openDataOutputStream() throws IOException {
			return new DataOutputStream(openOutputStream());
		}

		/**
		 * Fails with an IOException unless a WRITE or READ_WRITE mode enabled output.
		 */
		@Override
		public OutputStream openOutputStream() throws IOException {
			return urlConnection.getOutputStream();
		}		
	}
	
	public static Connection open(String name) throws IOException {
		return open(name, READ_WRITE);
	}
	
	/**
	 * Analogical to the MIDP Connector.open(name, mode);
	 * @param name to open
	 * @param mode Connector.READ, Connector.WRITE or Connector.READ_WRITE
	 * @return Connection
	 * @throws IOException by URL and URLConnection
	 */
	public static Connection open(String name, int mode) throws IOException {
        // A null name is rejected with IllegalArgumentException rather than NullPointerException.
        if(name == null) {
            throw new IllegalArgumentException();
        }        
		
        URL url;
        try {
			// Both bad syntax and an unknown scheme raise MalformedURLException, reported as
			// ConnectionNotFoundException without the cause.
			url = new URL(name);
		} catch (MalformedURLException e) {
			throw new ConnectionNotFoundException();
		}
		// openConnection does not connect yet, so the flags below can still be set; with caching
		// off, each request goes to the source.
		URLConnection urlConnection = url.openConnection();
		urlConnection.setUseCaches(false);
		// READ enables input only, WRITE output only, and READ_WRITE both; any other value, such
		// as 0, disables both.
		urlConnection.setDoInput(mode == READ || mode == READ_WRITE);
		urlConnection.setDoOutput(mode == WRITE || mode == READ_WRITE);
				
		if (urlConnection instanceof HttpURLConnection)
			return new AndroidHttpConnection((HttpURLConnection)urlConnection);
		else if (urlConnection instanceof URLConnection)
			return new AndroidStreamConnection(urlConnection);
			
		return null;
	}
	
	/**
	 * The timeouts flag is ignored.
	 */
	public static Connection open(String name, int mode, boolean timeouts) throws IOException {
		return open(name, mode);
	}
	
	/**
	 * Output is enabled as well because open uses READ_WRITE; returns null if the connection is
	 * not an InputConnection, and only the returned stream is left for the caller to close.
	 */
	public static DataInputStream openDataInputStream(String name) throws IOException {
		Connection connection = open(name);
		
		if(connection != null && connection instanceof InputConnection) {
			return ((InputConnection)connection).openDataInputStream();
		}
		return null;
	}
	
	/**
	 * Mirrors the input helper but requires an OutputConnection.
	 */
	public static DataOutputStream openDataOutputStream(String name) throws IOException {
		Connection connection = open(name);
		
		if(connection != null && connection instanceof OutputConnection) {
			return ((OutputConnection)connection).openDataOutputStream();
		}
		return null;
	}
	
	public static InputStream openInputStream(String name) throws IOException {
		Connection connection = open(name);
		
		if(connection != null && connection instanceof InputConnection) {
			return ((InputConnection)connection).openInputStream();
		}
		return null;
	}
	
	public static OutputStream openOutputStream(String name) throws IOException {
		Connection connection = open(name);
		
		if(connection != null && connection instanceof OutputConnection) {
			return ((OutputConnection)connection).openOutputStream();
		}
		return null;
	}
}
