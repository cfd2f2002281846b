/*
 * Resumes the GL view for any message it receives and ignores the message contents.
 */
package org.jalbera.lib;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {

    private MainHandler() {
    }

    public void handleMessage(Message msg) {
        JalbeRaJNIHelper.glViewRef.get().onResume();
    }
}
