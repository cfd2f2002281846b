/*
 * Runs one ProtocolCoder round trip: executeSync takes the URL and encoded body from the coder,
 * posts them, hands the reply bytes back to the coder, then cancels or dispatches the callback.
 * request runs the same on a shared cached pool. Each instance keeps its in-flight connection and
 * a cancelled flag, so cancel from another thread can cut a post short.
 */
package com.baidu.platformsdk.protocol;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a ProtocolCoder to its URL as an HTTP POST and hands the parsed result to the callback.
 */
public class ProtocolClient {
	private static final int TIMEOUT = 15000;
	/**
	 * A cached pool adds threads as needed, so requests run in parallel in no set order; the
	 * pre-action executor has one thread and runs its tasks in submit order.
	 */
	private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
	private static final ExecutorService PRE_ACTION_EXECUTOR = Executors.newSingleThreadExecutor();
	private static final ProtocolClient INSTANCE = new ProtocolClient();

	/**
	 * Once set it stays set: every later executeSync on this instance ends in cancelRequest;
	 * create gives an instance with a fresh flag.
	 */
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public static ProtocolClient getInstance() {
		return INSTANCE;
	}

	public static ProtocolClient create() {
		return new ProtocolClient();
	}

	public static ExecutorService getDefaultExecutor() {
		return DEFAULT_EXECUTOR;
	}

	public static ExecutorService getPreActionExecutor() {
		return PRE_ACTION_EXECUTOR;
	}

	/** Sends on the default executor. */
	public <T> void request(final ProtocolCoder<T> coder, final ICallback<T> callback) {
		DEFAULT_EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				executeSync(coder, callback);
			}
		});
	}

	public <T> void sendRequest(ProtocolCoder<T> coder, ICallback<T> callback) {
		request(coder, callback);
	}

	/** Sends on the calling thread. */
	public <T> void executeSync(ProtocolCoder<T> coder, ICallback<T> callback) {
		coder.setCallback(callback);
		String url = coder.resolveUrl();
		byte[] body = coder.encodeRequest();
		if (body == null) {
			// An encoding failure gives result -2 and makes no network call.
			coder.setResult(-2, coder.formatError("encode error"));
		} else {
			try {
				coder.onReceive(post(coder, url, body));
			} catch (Exception e) {
				LogUtils.logMessage(LogUtils.TAG, "post " + url + ": " + e);
				// Any failure in post, including a non-200 status or a disconnect by cancel,
				// becomes result -1.
				coder.setResult(-1, coder.netErrorMessage("%s", e.getMessage()));
			}
		}
		if (cancelled) {
			coder.cancelRequest(callback);
		} else if (!coder.showingErrorDialog) {
			coder.dispatchCallback(callback);
		}
	}

	private byte[] post(ProtocolCoder<?> coder, String url, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		connection = conn;
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			coder.applyHeaders(conn);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// A 404, say, throws IOException("http 404") and so yields result -1.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("http " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toByteArray();
		} finally {
			// Runs on every outcome, and clearing connection keeps cancel from touching a finished
			// connection.
			conn.disconnect();
			connection = null;
		}
	}

	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
