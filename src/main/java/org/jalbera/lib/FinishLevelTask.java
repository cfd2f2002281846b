/*
 * Reports completion of the named level through UMGameAgent.finishLevel and writes a debug log
 * line.
 */
package org.jalbera.lib;

import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

class FinishLevelTask implements Runnable {
	private final String levelName;

	FinishLevelTask(String name)
	{
		levelName = name;
	}

	@Override
	public void run()
	{
		UMGameAgent.finishLevel(levelName);
		Log.d("Umeng sdk","start level...");
	}
}
