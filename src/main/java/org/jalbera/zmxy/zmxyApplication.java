package org.jalbera.zmxy;

import android.app.Application;

import com.tencent.tp.TssInfoPublisher;

/**
 * The game's Application: registers the anti-cheat report receiver as the process starts.
 */
public class zmxyApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		TssInfoPublisher.getInstance().registTssInfoReceiver(new TssInfoHandler(this));
	}
}
