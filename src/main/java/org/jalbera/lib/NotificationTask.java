/*
 * Runnable that posts a named notification carrying one string value to native code when it runs.
 */
package org.jalbera.lib;

class NotificationTask
  implements Runnable
{
  private final String name;
  private final String value;
  
  NotificationTask(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
  
  public void run()
  {
    JalbeRaJNIHelper.nativePostCCNotificationWithString(this.name, this.value);
  }
}
