/*
 * When a WebViewDialog is cancelled, reads its token and queues a WebViewClosedTask with that
 * token on the GL view's thread. If glViewRef yields null, nothing is sent.
 */
package org.jalbera.lib;

import android.content.DialogInterface;

class DialogCancelEventListener implements DialogInterface.OnCancelListener {
    final OpenWebViewTask owner;

    DialogCancelEventListener(OpenWebViewTask owner) {
        this.owner = owner;
    }

    public void onCancel(DialogInterface dialog) {
        String token = ((WebViewDialog)dialog).token;
        GLView glView = JalbeRaJNIHelper.glViewRef.get();
        if(glView != null) {
            glView.queueEvent(new WebViewClosedTask(this, token));
        }
    }
}
