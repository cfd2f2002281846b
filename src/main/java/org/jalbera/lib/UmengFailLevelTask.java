/*
 * Reports a failed level to Umeng game analytics by name, then writes a debug log line.
 */
package org.jalbera.lib;

import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

class UmengFailLevelTask implements Runnable {
    private final String levelName;

    UmengFailLevelTask(String levelName) {
        this.levelName = levelName;
    }

    public void run() {
        UMGameAgent.failLevel(this.levelName);
        Log.d("Umeng sdk", "start level...");
    }
}
