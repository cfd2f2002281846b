/*
 * Deletes a file by path: false for a null path or a failed delete.
 */
package com.baidu.platformsdk.account.util;

import java.io.File;

public class FileUtils {

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}
}
