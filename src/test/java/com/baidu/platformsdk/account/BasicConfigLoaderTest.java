/*
 * Tests BasicConfigLoader against a local PlatformServer: each test seeds the server's config
 * items or announcements, calls the loader, and blocks on a Result latch until the asynchronous
 * callback arrives. setUp must point the protocol layer at the started server's base URL and
 * public key before any loader call. The server's per-key request counters let the tests check
 * that a second read made no new request.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.coder.AnnounceMessage;
import com.baidu.platformsdk.protocol.ProtocolConstants;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SessionCrypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class BasicConfigLoaderTest {
	private PlatformServer server;
	private Context context;
	private final BasicConfigLoader loader = new BasicConfigLoader();

	/** Waits for one callback and keeps what it got. */
	static class Result<T> implements ICallback<T> {
		/**
		 * A latch of one: only the first callback releases await; later callbacks would overwrite
		 * code and data without blocking anything.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		int code;
		T data;

		@Override
		public void onCallback(int code, String desc, T data) {
			// Code and data are stored before countDown, so the test thread sees them once await
			// returns.
			this.code = code;
			this.data = data;
			done.countDown();
		}

		Result<T> await() throws InterruptedException {
			// Ten-second cap: assertTrue fails the test if no callback ever comes, instead of
			// hanging.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = PlatformServer.start(0);
		// The URL and key come from the running server, so these calls must follow start.
		ProtocolConstants.setServer(server.baseUrl());
		ProtocolContext.getInstance().setPublicKey(context, server.publicKey());
		// ProtocolContext is a shared instance, so this clears session crypto a previous test
		// could have set.
		ProtocolContext.getInstance().setSessionCrypto((SessionCrypto) null);
		server.configItems.put("BaiduServicePhone", "400-920-8000").put("AnnounceTimeInterval", "30");
	}

	@After
	public void tearDown() {
		org.jalbera.lib.Game.stopPlatform(server);
	}

	@Test
	public void configItemIsFetchedOnceForItsVersionThenReadFromTheFile() throws Exception {
		Result<String> first = new Result<String>();
		loader.getBaiduServicePhone(context, first);
		assertEquals("400-920-8000", first.await().data);

		// The server value changes after the first fetch; the second call still returning the old
		// value shows it was read locally.
		server.configItems.put("BaiduServicePhone", "changed on the server");
		Result<String> second = new Result<String>();
		loader.getBaiduServicePhone(context, second);
		assertEquals("400-920-8000", second.await().data);
		// Both calls together made exactly one request under key 6.
		assertEquals(Integer.valueOf(1), server.requestCounts.get(6));

		// This item was never seeded on the server, so the callback carries code -2.
		Result<String> missing = new Result<String>();
		loader.getBaiduUserCssUrl(context, missing);
		assertEquals(-2, missing.await().code);
	}

	@Test
	public void onlyAnnouncementsActiveByServerTimeAreGiven() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Announcement 1 runs from one hour ago to one hour ahead; announcement 2 ended an hour
		// ago, so only 1 is active now.
		server.announcements.put(new JSONObject().put("AnnounceId", "1").put("Content", "maintenance tonight")
				.put("BeginTime", f.format(new Date(now - 3600000))).put("EndTime", f.format(new Date(now + 3600000))));
		server.announcements.put(new JSONObject().put("AnnounceId", "2").put("Content", "old news")
				.put("BeginTime", f.format(new Date(now - 7200000))).put("EndTime", f.format(new Date(now - 3600000))));

		Result<List<AnnounceMessage>> first = new Result<List<AnnounceMessage>>();
		loader.getAnnouncementList(context, first);
		List<AnnounceMessage> list = first.await().data;
		assertEquals(1, list.size());
		assertEquals("maintenance tonight", list.get(0).getContent());

		Result<List<AnnounceMessage>> again = new Result<List<AnnounceMessage>>();
		loader.getAnnouncementList(context, again);
		assertEquals(1, again.await().data.size());
		// The repeat call added no request under key 9.
		assertEquals(Integer.valueOf(1), server.requestCounts.get(9));
	}
}
