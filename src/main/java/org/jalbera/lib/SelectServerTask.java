/*
 * Runnable that logs the chosen server to the SDK, passing id, name and address in the same order
 * the constructor takes them.
 */
package org.jalbera.lib;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class SelectServerTask
  implements Runnable
{
  private final String serverAddress;
  private final String serverId;
  private final String serverName;
  
  SelectServerTask(String serverId, String serverName, String serverAddress)
  {
    this.serverId = serverId;
    this.serverName = serverName;
    this.serverAddress = serverAddress;
  }
  
  public void run()
  {
    SsjjFNSDK.getInstance().logSelectServer(this.serverId, this.serverName, this.serverAddress);
  }
}
