/*
 * Runnable that logs a role's id, name, level and server at error level. It then reports entering
 * the game through SsjjFNSDK.logEnterGame, along with extra, which the log line leaves out.
 */
package org.jalbera.lib;

import android.util.Log;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class EnterGameTask implements Runnable {
    private final String roleName;
    private final String roleId;
    private final String roleLevel;
    private final String serverId;
	private final String extra;

    EnterGameTask(String roleId, String roleName, String roleLevel, String serverId, String extra) {
      this.roleId = roleId;
      this.roleName = roleName;
      this.roleLevel = roleLevel;
      this.serverId = serverId;
	  this.extra = extra;
    }

    public void run() {
      Log.e("HUMMING BIRD", "roleid:" + roleId + " roleName:" + roleName + " rolelevel:" + roleLevel + " serverid:" + serverId);
      SsjjFNSDK.getInstance().logEnterGame(roleId, roleName, roleLevel, serverId, extra);
    }
  }
