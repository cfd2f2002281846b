/*
 * Runnable that reports to native code whether copying the assets succeeded, passing the stored
 * flag.
 */
package org.jalbera.lib;

class CopyAssetsTask
  implements Runnable
{
  private final boolean success;
  
  CopyAssetsTask(boolean success)
  {
    this.success = success;
  }
  
  public void run()
  {
    JalbeRaJNIHelper.nativeCopyAssetsFinished(this.success);
  }
}
