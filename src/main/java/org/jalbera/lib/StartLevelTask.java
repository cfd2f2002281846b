/*
 * Runnable that tells the Umeng game agent a level with the stored name has started, then writes a
 * debug line.
 */
package org.jalbera.lib;

import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

class StartLevelTask
  implements Runnable
{
  private final String levelName;
  
  StartLevelTask(String levelName)
  {
    this.levelName = levelName;
  }
  
  public void run()
  {
    UMGameAgent.startLevel(this.levelName);
    Log.d("Umeng sdk", "start level...");
  }
}
