package org.jalbera.lib;

/**
 * Runnable passing filePath to native code to start the copy.
 */
class CopyFileTask implements Runnable {
    private final String filePath;

    CopyFileTask(String paramString) {
      this.filePath = paramString;
    }

    public void run() {
      JalbeRaJNIHelper.nativeStartToCopyFile(this.filePath);
    }
}
