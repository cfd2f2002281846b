/*
 * Reacts to a cancelled WebViewDialog by reading its token, queueing a task on the GL view that
 * reports that view as closed to native code, and posting the close notification.
 */
package org.jalbera.lib;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final ShowDialogTask owner;

	DialogCancelListener(ShowDialogTask owner) 
	{
		
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// The cast assumes this listener is attached only to WebViewDialog instances, as
		// ShowDialogTask does.
		String viewName = ((WebViewDialog)dialog).token;
		final GLView glView = JalbeRaJNIHelper.glViewRef.get();
		if (glView != null) {
			// With no GL view, neither the closed task nor the notification is sent.
			glView.queueEvent(new WebViewClosedTask(this, viewName));
			JalbeRaJNIHelper.nativePostCloudWebViewCloseNotification();
		}
	}
}
