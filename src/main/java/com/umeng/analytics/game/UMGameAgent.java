package com.umeng.analytics.game;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.telemetry.wire.DebugLogger;
import app.telemetry.wire.Envelope;
import app.telemetry.wire.ErrorCallback;
import app.telemetry.wire.EventProperty;
import app.telemetry.wire.EventRecord;
import app.telemetry.wire.EventRecord2;
import app.telemetry.wire.EventSnapshotStore;
import app.telemetry.wire.IdentityField;
import app.telemetry.wire.PreferenceStore;
import app.telemetry.wire.ReportManager;

/**
 * The game's calls to the analytics client: levels, player, payments, items and sign-in. Each
 * becomes an EventRecord2 kept by the engine and sent with the session; a finished or failed
 * level is a span whose duration runs from its start. Calls before init are dropped.
 */
public class UMGameAgent {
	private static Context context;
	private static EventSnapshotStore levels;
	private static int playerLevel;

	public static void setDebugMode(boolean debug) {
		DebugLogger.DEBUG = debug;
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		levels = new EventSnapshotStore(context);
		ReportManager.getInstance(context);
	}

	public static void startLevel(String level) {
		if (context != null) {
			levels.addEvent(level, new EventRecord(level, System.currentTimeMillis()));
			event("level_start", null, "level", level, "player_level", playerLevel);
		}
	}

	public static void finishLevel(String level) {
		endLevel("level_finish", level);
	}

	public static void failLevel(String level) {
		endLevel("level_fail", level);
	}

	public static void setPlayerLevel(int level) {
		playerLevel = level;
		event("player_level", null, "player_level", level);
	}

	public static void pay(double money, double coin, int source) {
		event("pay", null, "cash", money, "coin", coin, "source", source);
	}

	public static void pay(double money, String item, int number, double price, int source) {
		event("pay", null, "cash", money, "item", item, "amount", number, "price", price, "source", source);
	}

	public static void buy(String item, int number, double price) {
		event("buy", null, "item", item, "amount", number, "price", price);
	}

	public static void use(String item, int number, double price) {
		event("use", null, "item", item, "amount", number, "price", price);
	}

	public static void bonus(double coin, int trigger) {
		event("bonus", null, "coin", coin, "trigger", trigger);
	}

	public static void bonus(String item, int number, double price, int trigger) {
		event("bonus", null, "item", item, "amount", number, "price", price, "trigger", trigger);
	}

	public static void onProfileSignIn(String puid) {
		onProfileSignIn(null, puid);
	}

	/**
	 * The player's account goes with every upload until sign-off.
	 */
	public static void onProfileSignIn(String provider, String puid) {
		if (context != null) {
			PreferenceStore.getPreferences(context).edit().putString(IdentityField.PROVIDER.getFieldName(), provider)
					.putString(IdentityField.PUID.getFieldName(), puid).commit();
		}
	}

	public static void onProfileSignOff() {
		if (context != null) {
			PreferenceStore.getPreferences(context).edit().remove(IdentityField.PROVIDER.getFieldName())
					.remove(IdentityField.PUID.getFieldName()).commit();
		}
	}

	private static void endLevel(String name, String level) {
		if (context != null) {
			EventRecord begun = levels.popEvent(level);
			event(name, begun == null ? null : System.currentTimeMillis() - begun.ts, "level", level, "player_level", playerLevel);
		}
	}

	/**
	 * Hands the event to the engine; with a duration it goes among the spans.
	 */
	private static void event(String name, final Long duration, Object... properties) {
		if (context == null) {
			return;
		}
		Map<String, EventProperty> map = new HashMap<String, EventProperty>();
		for (int i = 0; i + 1 < properties.length; i += 2) {
			map.put((String) properties[i], EventProperty.of(properties[i + 1]));
		}
		final EventRecord2 record = new EventRecord2(name, map, System.currentTimeMillis());
		if (duration != null) {
			record.setDuration(duration);
		}
		ReportManager.getInstance(context).sendData(new ErrorCallback() {
			@Override
			public void onError(Envelope envelope, String channelName) {
				if (duration != null) {
					envelope.channel(channelName).addToSpans(record);
				} else {
					envelope.channel(channelName).addToEvents(record);
				}
			}
		});
	}
}
