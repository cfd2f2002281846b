/*
 * Runnable that hands a file path to the native nativeStartToCopyFile call.
 */
package org.jalbera.lib;

class CopyFileTask implements Runnable {
    private final String filePath;

    CopyFileTask(String filePath) {
      this.filePath = filePath;
    }

    public void run() {
      JalbeRaJNIHelper.nativeStartToCopyFile(this.filePath);
    }
}
