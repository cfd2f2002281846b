/*
 * When run, posts a named notification with no payload to native code.
 */
package org.jalbera.lib;

class CcNotificationTask implements Runnable {
    private final String message;

    CcNotificationTask(String message) {
        this.message = message;
    }

    public void run() {
        JalbeRaJNIHelper.nativePostCCNotification(message);
    }
}
