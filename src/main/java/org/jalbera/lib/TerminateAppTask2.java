/*
 * When run, asks native code to terminate the app.
 */
package org.jalbera.lib;

class TerminateAppTask2 implements Runnable {
    final KillProcessDialogListener owner;

    TerminateAppTask2(KillProcessDialogListener owner) {
        this.owner = owner;
    }

    public void run() {
        JalbeRaJNIHelper.nativeTerminateApp();
    }
}
