/*
 * Builds a new APK from the installed one plus a patch through native code, then reports the
 * outcome. run first stores the patch version and output path in JalbeRaJNIHelper's static fields.
 * It then replaces any old output with an empty file, calls nativeApplyPatch and posts the
 * returned status as a YJ_EVENT_START_INSTALL_APK notification.
 */
package org.jalbera.lib;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.IOException;

class ApplyPatchTask implements Runnable {
	private final String patchPath; // Patch File Path
	private final int patchVersion; // Version

	ApplyPatchTask(int patchVersion, String patchPath) {
		this.patchVersion = patchVersion;
		this.patchPath = patchPath;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void run() {
		// 生成新包
		JalbeRaJNIHelper.pendingCount = this.patchVersion;

		// 新包名字
		JalbeRaJNIHelper.cachedValue = this.patchPath.replace(".patch", ".apk");

		// 删除旧存在文件
		File apkFile = new File(JalbeRaJNIHelper.cachedValue);
		// cachedValue swaps every ".patch" in the patch path for ".apk", so .../game.patch becomes
		// .../game.apk, and any file already at that path is deleted before an empty one is
		// created.
		if ((apkFile != null) && (apkFile.exists())) {
			apkFile.delete();
		}

		try {
			apkFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 生成文件
		Log.d("XDELTA", "PATCH APK:" + JalbeRaJNIHelper.getApkPath() + " + " + this.patchPath
				+ " = " + JalbeRaJNIHelper.cachedValue);

		int status = JalbeRaJNIHelper.nativeApplyPatch(JalbeRaJNIHelper.getApkPath(),
				this.patchPath, JalbeRaJNIHelper.cachedValue);
		Log.d("XDELTA", "PATCH APK END");

		JalbeRaJNIHelper.postCCNotificationWithInt("YJ_EVENT_START_INSTALL_APK", status);
	}
}
