/*
 * Runnable that reports one copied file path to native code, together with the shared copied and
 * total asset counters as they stand when run executes.
 */
package org.jalbera.lib;

class CopyFileSuccessfulTask
  implements Runnable
{
  private final String path;
  
  CopyFileSuccessfulTask(String path)
  {
    this.path = path;
  }
  
  public void run()
  {
    JalbeRaJNIHelper.nativeCopyFileSuccessful(this.path, JalbeRaJNIHelper.copiedAssetCount, JalbeRaJNIHelper.totalAssetCount);
  }
}
