/*
 * Wraps a DefaultHttpClient built from parameters set once in newInstance. Requests go through
 * execute, and close shuts down the connection manager that execute depends on.
 */
package com.ralvazo.downloader.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * An HTTP client with a user agent and timeouts, released by {@link #close()}.
 */
public final class AndroidHttpClient {
	/**
	 * Used in milliseconds for both the connect timeout and the socket read timeout: 60 000 ms,
	 * one minute.
	 */
	private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;
	private final DefaultHttpClient mClient;

	private AndroidHttpClient(HttpParams params) {
		mClient = new DefaultHttpClient(params);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		// With stale checking off, no check runs on a reused connection before each request. The
		// socket buffer is 8 KB.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(params);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		mClient.getConnectionManager().shutdown();
	}
}
