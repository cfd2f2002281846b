/*
 * Dialog button handler that dismisses the dialog and ends the app's own process. If the GL view
 * can be reached, it also queues a TerminateAppTask2 on that view so native code is told to
 * terminate.
 */
package org.jalbera.lib;

import android.content.DialogInterface;
import android.os.Process;

class KillProcessDialogListener implements DialogInterface.OnClickListener {
    final CheatWarningTask owner;

    KillProcessDialogListener(CheatWarningTask owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Process.killProcess(Process.myPid());
        GLView glView = JalbeRaJNIHelper.glViewRef.get();
        if(glView != null) {
            glView.queueEvent(new TerminateAppTask2(this));
        }

    }
}
