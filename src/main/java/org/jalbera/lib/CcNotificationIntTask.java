/*
 * When run, posts a named notification that carries one int value to native code.
 */
package org.jalbera.lib;

class CcNotificationIntTask implements Runnable {
    private final String message;
    private final int value;

    CcNotificationIntTask(String message, int value) {
        this.message = message;
        this.value = value;
    }

    public void run() {
        JalbeRaJNIHelper.nativePostCCNotificationWithInt(message, value);
    }
}
