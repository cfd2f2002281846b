/*
 * When run, reports the player's level to Umeng game analytics.
 */
package org.jalbera.lib;

import com.umeng.analytics.game.UMGameAgent;

class SetPlayerLevelTask implements Runnable {
    private final int level;

    SetPlayerLevelTask(int level) {
        this.level = level;
    }

    public void run() {
        UMGameAgent.setPlayerLevel(this.level);
    }
}
