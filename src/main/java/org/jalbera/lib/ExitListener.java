/*
 * When the SDK's exit completes, rereads glViewRef in a loop with no pause until it holds a view.
 * It then queues a DestroyAppTask on that view's GL thread.
 */
package org.jalbera.lib;

import android.util.Log;

import com.ssjj.fnsdk.core.listener.SsjjFNExitListener;

class ExitListener implements SsjjFNExitListener {
  
	public void onCompleted() { 
		GLView glView;
		// Wait until the GL view is available
		do {
			Log.d("DESTROY_HUMMING", "COMPLETE");
			glView = JalbeRaJNIHelper.glViewRef.get();
		} while (glView == null);
		glView.queueEvent(new DestroyAppTask(this));
    } 
}
