package org.jalbera.zmxy;

import org.jalbera.lib.Game;
import org.jalbera.lib.JalbeRaJNIHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZmxyStartTest {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		ActivityController<zmxy> game = Game.launch();
		JalbeRaJNIHelper.copyAssets();
		try { Thread.sleep(500); } catch (InterruptedException e) {}
		Game.settle();
		JalbeRaJNIHelper.loginHummingbirdSDK();
		Game.settle();
		game.pause().stop().destroy();
	}
}
