/*
 * Runnable that asks native code to terminate the app when run.
 */
package org.jalbera.lib;

class TerminateAppTask
  implements Runnable
{
  final KillProcessTask owner;
  
  TerminateAppTask(KillProcessTask owner)
  {
    this.owner = owner;
  }
  
  public void run()
  {
    JalbeRaJNIHelper.nativeTerminateApp();
  }
}
