/*
 * Saves and loads JSON objects as UTF-8 files in the app's files directory. Submitted load tasks
 * run one after another on a single shared background thread.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Config kept as JSON files in the app's private files; loads run one at a time.
 */
public class ConfigLoader {
	/**
	 * Static, so tasks from every ConfigLoader share this one thread and run in submit order.
	 */
	private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

	protected void sync(Runnable load) {
		SERIAL.submit(load);
	}

	public static boolean saveUpdateJSONFile(Context context, JSONObject json, String fileName) {
		try {
			// Replaces the whole file; any failure, including during the write, returns false.
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
			try {
				out.write(json.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Null when the file is missing or not JSON. */
	public static JSONObject loadUpdateJSONFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int off = 0;
				// read may return fewer bytes than asked, so the loop continues. A file shorter
				// than its reported length stops at end of stream, and only the bytes read are
				// decoded.
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
				return new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
