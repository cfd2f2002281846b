/*
 * Drives the client protocol against a local `PlatformServer`. The tests cover the pre-action
 * handshake, that is, session setup, server settings, clock offset, key replacement and refusal.
 * They also cover an echo request under each body encoding, checksum failure, a dropped session
 * and network failure. `setUp` starts the server on a free port and registers an echo handler for
 * act 99. It then points `ProtocolConstants` at the server, installs its public key and clears the
 * session crypto, so each test begins needing a pre-action. `ProtocolContext` and
 * `ProtocolConstants` are singletons, so what one call sets is seen by the next. `preAction` runs
 * the handshake and waits on a latch; `send` runs a coder synchronously and hands it back to be
 * read.
 */
package com.baidu.platformsdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.ActionDispatcher;
import com.baidu.platformsdk.action.PreActionTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ProtocolWireTest {
	private PlatformServer server;
	private Context context;

	/** Sends its body under act 99 with the given encryption; the reply's Echo is its data. */
	static class EchoCoder extends ProtocolCoder<String> {
		EchoCoder(Context context, int type) {
			super(context, ProtocolConstants.SERVER_URL, ProtocolContext.getInstance());
			setEncryptType(type);
			setActId((short) 99);
		}

		@Override
		protected JSONObject buildBody(ProtocolContext context) throws org.json.JSONException {
			return new JSONObject().put("Say", "hello");
		}

		@Override
		protected boolean tryRecover(ProtocolContext c, int code, MutablePair<String, String> pair, JSONObject json) {
			pair.second = json.optString("Echo", null);
			return pair.second != null;
		}
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the server pick a free port, which `baseUrl` then reports.
		server = PlatformServer.start(0);
		// The handler copies the request's "Say" into the reply's "Echo", so "hello" coming back
		// proves the body arrived intact.
		server.register(99, (s, r) -> PlatformServer.result(0, "ok").put("Echo", r.body.getString("Say")));
		ProtocolConstants.setServer(server.baseUrl());
		ProtocolContext.getInstance().setPublicKey(context, server.publicKey());
		// Without session crypto the client needs a pre-action before encrypted requests.
		ProtocolContext.getInstance().setSessionCrypto((SessionCrypto) null);
	}

	@After
	public void tearDown() {
		org.jalbera.lib.Game.stopPlatform(server);
	}

	/** Runs the pre-action; returns {failure code or 0, 1 if the post action ran}. */
	private int[] preAction() throws Exception {
		final int[] out = new int[2];
		// Counted down by whichever callback runs first: failure or post action. A 10-second wait
		// that times out fails the test.
		final CountDownLatch done = new CountDownLatch(1);
		new PreActionTask(context, new ActionDispatcher(context) {
			@Override
			protected void onPreActionFail(Context c, int code, String desc) {
				out[0] = code;
				done.countDown();
			}

			@Override
			protected void execute(Context c) {
				out[1] = 1;
				done.countDown();
			}
		}).start();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return out;
	}

	private <T> ProtocolCoder<T> send(ProtocolCoder<T> coder) {
		// With no callback, the outcome is read from the coder's result code and extra data.
		ProtocolClient.create().executeSync(coder, (ICallback<T>) null);
		return coder;
	}

	@Test
	public void initAgreesOnSessionAndTakesServerSettings() throws Exception {
		// One year in milliseconds: 365 × 24 × 3600 × 1000. The server clock is set that far
		// ahead, so the skew check below subtracts it and allows 5 seconds either way.
		long year = 365L * 24 * 3600 * 1000;
		server.clockOffset = year;
		int[] r = preAction();
		assertEquals(0, r[0]);
		assertEquals(1, r[1]);
		assertNotNull(ProtocolContext.getInstance().getSessionCrypto());
		assertFalse(ProtocolContext.getInstance().needsPreAction());
		// The server settings taken from the init reply: the pay URL, the 300000 ms keep-alive and
		// config version "1".
		assertEquals(server.baseUrl() + "api", ProtocolConstants.payUrl);
		assertEquals(300000L, HeartbeatConfig.keepAliveTime);
		assertEquals("1", ProtocolContext.getInstance().getBasicConfigVersion());
		long skew = ServerClock.getServerTime() - System.currentTimeMillis() - year;
		assertTrue("server clock off by " + skew, Math.abs(skew) < 5000);
	}

	@Test
	public void staleServerKeyIsReplacedAndInitRetried() throws Exception {
		// A key the server does not hold. The first init is refused, the server's key is stored,
		// and init is sent once more, so act 1 is counted twice.
		ProtocolContext.getInstance().setPublicKey(context, "c3RhbGU=");
		assertEquals(0, preAction()[0]);
		assertEquals(server.publicKey(), ProtocolContext.getInstance().getPublicKey(context));
		assertEquals(Integer.valueOf(2), server.requestCounts.get(1));
	}

	@Test
	public void refusedInitFailsThePreActionWithoutRetry() throws Exception {
		// A mismatched app key makes the server refuse init. The pre-action fails with 1001
		// without running the post action. Only one init is sent, and a pre-action is still
		// needed.
		server.appKey = "another app";
		int[] r = preAction();
		assertEquals(1001, r[0]);
		assertEquals(0, r[1]);
		assertEquals(Integer.valueOf(1), server.requestCounts.get(1));
		assertTrue(ProtocolContext.getInstance().needsPreAction());
	}

	@Test
	public void requestsReachTheServerAndRepliesAreParsedForEachBodyEncoding() throws Exception {
		preAction();
		// The same request must round-trip unencrypted, gzipped and AES-encrypted.
		for (int type : new int[] { ProtocolCoder.ENCRYPT_RAW, ProtocolCoder.ENCRYPT_GZIP, ProtocolCoder.ENCRYPT_AES }) {
			ProtocolCoder<String> coder = send(new EchoCoder(context, type));
			assertEquals(0, coder.getResultCode());
			assertEquals("hello", coder.getExtraData());
		}
	}

	@Test
	public void replyWithBadChecksumIsADataError() throws Exception {
		byte[] packet = PlatformServer.header(0, ProtocolCoder.ENCRYPT_RAW,
				"{\"ResultCode\":\"0\",\"Echo\":\"x\"}".getBytes(StandardCharsets.UTF_8));
		EchoCoder good = new EchoCoder(context, ProtocolCoder.ENCRYPT_RAW);
		// Feeds the packet straight to the coder as Base64, with no network in between.
		good.onReceive(Base64.encode(packet, Base64.DEFAULT));
		assertEquals(0, good.getResultCode());
		// Byte 8 is set to a letter it cannot already hold, so the bad packet always differs from
		// the good one.
		packet[8] = (byte) (packet[8] == 'z' ? 'y' : 'z');
		EchoCoder bad = new EchoCoder(context, ProtocolCoder.ENCRYPT_RAW);
		bad.onReceive(Base64.encode(packet, Base64.DEFAULT));
		assertEquals(-2, bad.getResultCode());
	}

	@Test
	public void invalidSessionIsDroppedAndSetUpAgain() throws Exception {
		preAction();
		server.invalidateSessions();
		// After the server forgets its sessions, an AES request returns 2 and the client marks
		// itself as needing a pre-action. A new handshake then makes the same request succeed.
		assertEquals(2, send(new EchoCoder(context, ProtocolCoder.ENCRYPT_AES)).getResultCode());
		assertTrue(ProtocolContext.getInstance().needsPreAction());
		assertEquals(1, preAction()[1]);
		assertEquals(0, send(new EchoCoder(context, ProtocolCoder.ENCRYPT_AES)).getResultCode());
	}

	@Test
	public void networkFailureIsCodeMinusOne() throws Exception {
		preAction();
		server.stop();
		// With the server stopped, a request returns -1.
		assertEquals(-1, send(new EchoCoder(context, ProtocolCoder.ENCRYPT_AES)).getResultCode());
		// Port 1 has no listener. The session is cleared so that the pre-action must reach the
		// server, and it fails with -1.
		ProtocolConstants.setServer("http://127.0.0.1:1/");
		ProtocolContext.getInstance().setSessionCrypto((SessionCrypto) null);
		assertEquals(-1, preAction()[0]);
	}
}
