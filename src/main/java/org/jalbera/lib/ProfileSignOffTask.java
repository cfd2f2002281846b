/*
 * Runnable that tells the Umeng game agent the current profile has signed off.
 */
package org.jalbera.lib;

import com.umeng.analytics.game.UMGameAgent;

class ProfileSignOffTask
  implements Runnable
{
  public void run()
  {
    UMGameAgent.onProfileSignOff();
  }
}
