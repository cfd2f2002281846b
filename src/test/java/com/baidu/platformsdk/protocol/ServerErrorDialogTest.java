/*
 * Checks how a server-supplied error dialog controls a request. The echo handler adds an
 * "ErrorCode" and an "ErrorMsg" with text and two buttons to an otherwise successful reply. The
 * client then holds the callback and starts `AssistActivity`, which starts `ErrorDialogActivity`
 * for a result. `answerDialog` drives that chain by hand under Robolectric, clicks a button and
 * hands the dialog's result back to the host. Only after the result reaches the host does the
 * callback run: once with code 0 and the echoed data for the positive button, or once with -2 and
 * null data for the negative one.
 */
package com.baidu.platformsdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.ICallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ServerErrorDialogTest {
	private PlatformServer server;
	private Application app;
	/**
	 * `got[0]` is the last callback code, and `got[1]` counts the callbacks.
	 */
	private final int[] got = { 0, 0 };
	private final String[] data = new String[1];

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = PlatformServer.start(0);
		server.register(99, (s, r) -> PlatformServer.result(0, "ok").put("Echo", r.body.getString("Say"))
				.put("ErrorCode", "-5000").put("ErrorMsg", new JSONObject().put("Content", "Server busy")
						.put("BtnOneMsg", "Go on").put("BtnOneType", "1").put("BtnTwoMsg", "Stop").put("BtnTwoType", "0")));
		ProtocolConstants.setServer(server.baseUrl());
		ProtocolContext.getInstance().setPublicKey(app, server.publicKey());
		ProtocolContext.getInstance().setSessionCrypto((SessionCrypto) null);
	}

	@After
	public void tearDown() {
		org.jalbera.lib.Game.stopPlatform(server);
	}

	/** Sends the request, answers the server's dialog with the button, returns the dialog shown. */
	private AlertDialog answerDialog(int button) throws Exception {
		new com.baidu.platformsdk.action.PreActionTask(app, new com.baidu.platformsdk.action.ActionDispatcher(app) {
			@Override
			protected void execute(android.content.Context c) {
			}
		}).start();
		// Polls for up to 400 × 50 ms, that is 20 seconds, until the background pre-action has set
		// up a session.
		for (int i = 0; i < 400 && ProtocolContext.getInstance().needsPreAction(); i++) {
			Thread.sleep(50);
		}
		ProtocolClient.create().executeSync(new ProtocolWireTest.EchoCoder(app, ProtocolCoder.ENCRYPT_AES),
				new ICallback<String>() {
					@Override
					public void onCallback(int code, String desc, String echo) {
						got[0] = code;
						got[1]++;
						data[0] = echo;
					}
				});
		// `executeSync` has returned without calling back, because the reply is waiting for the
		// dialog's answer.
		assertEquals(0, got[1]);
		Intent assist = shadowOf(app).getNextStartedActivity();
		assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
		// The host activity is only created, so it starts the dialog activity for a result.
		AssistActivity host = Robolectric.buildActivity(AssistActivity.class, assist).create().get();
		Intent dialogIntent = shadowOf(host).getNextStartedActivityForResult().intent;
		ActivityController<ErrorDialogActivity> dialog = Robolectric.buildActivity(ErrorDialogActivity.class,
				dialogIntent).create();
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shown.getButton(button).performClick();
		// Runs the main looper so that the click's handler can set the dialog activity's result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Handing the result back to the host is what finally delivers the callback.
		shadowOf(host).receiveResult(dialogIntent, shadowOf(dialog.get()).getResultCode(),
				shadowOf(dialog.get()).getResultIntent());
		return shown;
	}

	@Test
	public void continueButtonHandsTheRepliedDataOn() throws Exception {
		AlertDialog shown = answerDialog(DialogInterface.BUTTON_POSITIVE);
		// The dialog's message is the "Content" text from the reply's "ErrorMsg".
		assertEquals("Server busy", shadowOf(shown).getMessage().toString());
		assertEquals(1, got[1]);
		assertEquals(0, got[0]);
		assertEquals("hello", data[0]);
	}

	@Test
	public void otherButtonEndsTheRequestAsADataError() throws Exception {
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, got[1]);
		// The negative button turns the otherwise successful reply into a -2 result with no data.
		assertEquals(-2, got[0]);
		assertNull(data[0]);
	}
}
