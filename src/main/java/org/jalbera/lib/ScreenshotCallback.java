/*
 * SDK listener that ignores the code, message and data it receives. It fetches a screenshot path
 * from native code, decodes that file, and stretches the image to 1152x786. It then passes the
 * image to SsjjFNSpecial.invoke under the key yyb_api_captureImage, together with the current
 * activity.
 */
package org.jalbera.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.ssjj.fnsdk.core.SsjjFNListener;
import com.ssjj.fnsdk.core.SsjjFNParams;
import com.ssjj.fnsdk.core.SsjjFNSpecial;

class ScreenshotCallback implements SsjjFNListener {
	ScreenshotCallback() {
	}

	@Override
	public void onCallback(int code, String message, SsjjFNParams data) {
		SsjjFNParams params = new SsjjFNParams();
		String captureFile = JalbeRaJNIHelper.nativeGetScreenShotForYYB();
		Log.e("API_setBbsCaptureListener", captureFile);
		Bitmap bitmap = BitmapFactory.decodeFile(captureFile);
		int imgHeight = bitmap.getHeight();
		int imgWidth = bitmap.getWidth();
		// Scale the screenshot to 1152x786
		float scaleY = 786f / imgHeight;
		float scaleX = 1152f / imgWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bitmap, 0, 0, imgWidth, imgHeight, matrix, false);
		params.addObj("yyb_api_captureImage", resizedBitmap);
		SsjjFNSpecial.getInstance().invoke(
				JalbeRaJNIHelper.activityRef.get(), "yyb_api_captureImage", params, null);
	}
}
