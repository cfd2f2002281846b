/*
 * When run, tells native code that the user left the SDK platform.
 */
package org.jalbera.lib;

class HummingbirdPlatformLeaveTask implements Runnable {
    public void run() {
        JalbeRaJNIHelper.nativeHummingbirdPlatformLeaved();
    }
}
