/*
 * Downloads a URL into a fixed file under external storage on a thread of its own. It writes to a
 * ".part" file first and renames it only after the whole stream has been read, so an unfinished
 * download never takes the final name. Progress goes into the shared DownloadInfo, whose volatile
 * fields another thread may poll while the worker runs. Stopping works through the worker field:
 * after each read the loop checks that it is still the current worker. The outcome is posted to
 * the main looper: 0 with a null message on success, 1 with the error text otherwise.
 */
package com.baidu.platformsdk.account.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the KK app or the login plugin APK on a thread of its own; the callback gets 0 or an
 * error on the main thread. The plugin is offered for installing once saved.
 */
public class LoginDownloadManager {

	private final Context context;
	private final DownloadInfo info;
	/**
	 * The one thread allowed to keep writing. It is volatile so a running worker sees
	 * stopDownload's null, or the thread of a newer start, at its next check.
	 */
	private volatile Thread worker;

	public LoginDownloadManager(Context context, DownloadInfo info) {
		this.context = context.getApplicationContext();
		// A null info gets a private DownloadInfo, so progress is still counted but nobody outside
		// can read it.
		this.info = info != null ? info : new DownloadInfo();
	}

	private static File dir() {
		return new File(Environment.getExternalStorageDirectory(), "com.baidu.plaformsdk");
	}

	public static String getWkSavePath() {
		return new File(dir(), "kk.apk").getPath();
	}

	static String getPluginSavePath() {
		return new File(dir(), "plugin.apk").getPath();
	}

	public void startWkDownload(String url, IPayCallback callback) {
		start(url, getWkSavePath(), false, callback);
	}

	public void startPlugDownload(String url, IPayCallback callback) {
		start(url, getPluginSavePath(), true, callback);
	}

	/**
	 * Clears the token without interrupting anything. A read that is blocked goes on until data
	 * arrives, then the worker returns "stopped" and the callback still fires with code 1.
	 */
	public void stopDownload() {
		worker = null;
	}

	private void start(final String url, final String path, final boolean install, final IPayCallback callback) {
		// Reset on the caller's thread before the worker starts. contentLen is only set later,
		// once the connection reports a length.
		info.completedLen = 0;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String error = download(url, new File(path));
				// Only plugin downloads are installed, and only when download returned null. The
				// install call runs on the worker thread before the callback is posted.
				if (error == null && install) {
					ApkUtil.install(context, path);
				}
				final String e = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A null error gives code 0; any error text, including "stopped", gives 1.
						callback.onCallback(e == null ? 0 : 1, e);
					}
				});
			}
		});
		// The field must be set before start(), because the loop compares against it; a thread
		// that ran first could see the old value and quit as "stopped". A second start also
		// replaces the field, which makes an earlier thread stop at its next read.
		worker = t;
		t.start();
	}

	private String download(String url, File file) {
		// All bytes go to this side file, and only a finished download is renamed to the real
		// path.
		File part = new File(file.getPath() + ".part");
		try {
			// If the directory cannot be made, opening the FileOutputStream below throws, and that
			// message becomes the error.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength gives -1 when the server sends no length, so contentLen can stay -1
			// while completedLen grows.
			info.contentLen = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out;
			try {
				// If the output cannot be opened, the input and the connection are closed here
				// before the outer catch turns the exception into an error string.
				out = new FileOutputStream(part);
			} catch (Exception e) {
				in.close();
				conn.disconnect();
				throw e;
			}
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					// The check comes after a read and before the write, so the chunk just read is
					// thrown away when the download has been stopped.
					if (worker != Thread.currentThread()) {
						return "stopped";
					}
					out.write(buf, 0, n);
					info.completedLen += n;
				}
			} finally {
				out.close();
				in.close();
			}
			// A failed rename returns an error that names the target path, and the ".part" file
			// stays where it is.
			return part.renameTo(file) ? null : "cannot save " + file;
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null". A null return here would
			// count as success at the install step and give code 0.
			return String.valueOf(e.getMessage());
		}
	}
}
