/*
 * When run, sends a role's name and level, both as strings, to the SDK's role-level log.
 */
package org.jalbera.lib;

import com.ssjj.fnsdk.core.SsjjFNSDK;

class RoleLevelLogTask implements Runnable {
    private final String roleName;
    private final String level;

    RoleLevelLogTask(String roleName, String level) {
        this.roleName = roleName;
        this.level = level;
    }

    public void run() {
        SsjjFNSDK.getInstance().logRoleLevel(this.roleName, this.level);
    }
}
