package org.jalbera.lib;

class CopyFileTask2
  implements Runnable
{
  private final String path;
  
  CopyFileTask2(String path)
  {
    this.path = path;
  }
  
  public void run()
  {
    // Counts are read when the task runs, not when it was created.
    JalbeRaJNIHelper.nativeCopyFileSuccessful(this.path, JalbeRaJNIHelper.copiedAssetCount, JalbeRaJNIHelper.totalAssetCount);
  }
}
