/*
 * When run, tells native code that the SDK user account logged out.
 */
package org.jalbera.lib;

class HummingbirdLogoutTask implements Runnable {
    public void run() {
        JalbeRaJNIHelper.nativeHummingbirdUserAccountLogout();
    }
}
