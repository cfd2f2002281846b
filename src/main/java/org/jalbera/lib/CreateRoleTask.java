/*
 * Runnable that reports a newly created role through SsjjFNSDK.logCreateRole. The constructor
 * takes roleId before roleName, and run passes all four values in that same order.
 */
package org.jalbera.lib;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class CreateRoleTask implements Runnable {
    private final String roleName;
    private final String roleId;
    private final String roleLevel;
    private final String serverId;

    CreateRoleTask(String roleId, String roleName, String roleLevel, String serverId) {
      this.roleId = roleId; 
      this.roleName = roleName;
      this.roleLevel = roleLevel;
      this.serverId = serverId;
    }

    public void run() {
      SsjjFNSDK.getInstance().logCreateRole(roleId, roleName, roleLevel, serverId);
    }
  }
