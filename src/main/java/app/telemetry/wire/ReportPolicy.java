/*
 * Keeps one shared upload-policy mode from 0 to 3 for the process. It is loaded from the saved
 * imprint cache on the first getInstance call, and onResult replaces it when new results arrive.
 * The mode decides how fillReport trims an envelope, which interval getIntervalMs returns, and
 * whether getDelayMs adds a delay. Values outside 0 to 3 are ignored wherever the mode is set.
 */
package app.telemetry.wire;

import android.content.Context;

import java.util.Arrays;

public class ReportPolicy implements SendResultListener {
	private static final int MODE_OFF = 0;

	private static final int MODE_LOW = 1;

	private static final int MODE_MEDIUM = 2;

	private static final int MODE_HIGH = 3;

	/**
	 * Computed in int arithmetic: 4*60*60*1000 = 14,400,000, well within int range before it
	 * widens to long.
	 */
	private static final long FOUR_HOURS_MS = 4 * 60 * 60 * 1000;

	private static final long EIGHT_HOURS_MS = 2 * FOUR_HOURS_MS;

	/**
	 * 3 * EIGHT_HOURS_MS = 86,400,000 ms, one day.
	 */
	private static final long ONE_DAY_MS = 3 * EIGHT_HOURS_MS;

	private int mode;

	private static ReportPolicy instance = null;

	/**
	 * 上报最小间隔
	 **/
	private final long minIntervalMs = 60000;

	private ReportPolicy() {
		mode = MODE_OFF;
	}

	/**
	 * 单例使用的getInstance方法
	 * 
	 * @return 返回类的实例
	 */
	public static synchronized ReportPolicy getInstance(Context context) {
		// The method is synchronized, so only one instance is ever created. The context from the
		// first call loads the saved mode; contexts passed on later calls are not used.
		if (instance == null) {
			instance = new ReportPolicy();
			// 取已保存的上传策略
			int mode = ImprintSnapshotManager.getInstance(context).getCache().getPolicyMode(MODE_OFF);
			instance.setMode(mode);
		}
		return instance;
	}

	/**
	 * 根据策略模式裁剪传入的Envelope对象中的上报内容
	 */
	public Envelope fillReport(Context context, Envelope envelope) {
		if (envelope == null) {
			return null;
		}
		// 策略模式1级别：清空记录列表。
		if (this.mode == MODE_LOW) {
			envelope.setChannels(null);
		} else if (this.mode == MODE_MEDIUM) {
			// 策略模式2级别：会话替换为新生成的会话，清空记录列表
			envelope.setSessions(Arrays.asList(createEnvelope(context)));
			envelope.setChannels(null);
		} else if (this.mode == MODE_HIGH) {
			// 策略模式3级别：清空会话和记录列表。
			envelope.setSessions(null);
			envelope.setChannels(null);
		}
		return envelope;
	}

	/**
	 * 生成一个SessionItem的方法
	 * 
	 * @param context
	 *            应用的上下文
	 * @return 会话对象
	 */
	public SessionItem createEnvelope(Context context) {

		long now = System.currentTimeMillis();
		SessionItem session = new SessionItem();
		session.setId(DeviceInfo.getSessionId(context));
		session.setStartTime(now);
		// The session always spans exactly minIntervalMs. With now = T it runs from T to T +
		// 60000, with a duration of 60000.
		session.setEndTime(now + minIntervalMs);
		session.setDuration(minIntervalMs);
		return session;
	}

	/**
	 * 获取上传时间间隔
	 */
	public long getIntervalMs() {
		long 上传间隔 = 0;
		// Mode 1 gives 14,400,000 ms, mode 2 gives 28,800,000 and mode 3 gives 86,400,000. Mode 0
		// falls to default and gives 0.
		switch (this.mode) {
		case MODE_LOW:
			上传间隔 = FOUR_HOURS_MS;
			break;
		case MODE_MEDIUM:
			上传间隔 = EIGHT_HOURS_MS;
			break;
		case MODE_HIGH:
			上传间隔 = ONE_DAY_MS;
			break;
		default:
			上传间隔 = 0;
		}
		return 上传间隔;
	}

	/**
	 * 获取上传延迟时间
	 */
	public long getDelayMs() {
		long 上传延迟时间 = 0;
		if (this.mode == MODE_OFF) {
			上传延迟时间 = 0;
		} else {
			// Every enabled mode gets the same 300,000 ms delay.
			上传延迟时间 = 5 * 60 * 1000;
		}
		return 上传延迟时间;
	}

	/**
	 * 设置上传策略模式
	 * 
	 * @param newMode
	 *            上传策略模式
	 */
	public void setMode(int newMode) {
		// A value such as 5 or -1 is ignored and the previous mode stays.
		if (newMode >= 0 && newMode <= 3) {
			this.mode = newMode;
		}
	}

	/**
	 * 判断是否开启上报策略
	 * 
	 * @return 是否开启上报策略
	 */
	public boolean isEnabled() {
		return this.mode != MODE_OFF;
	}

	@Override
	public void onResult(ImprintCache result) {
		int val = result.getPolicyMode(MODE_OFF);
		// The cache lookup falls back to MODE_OFF, and an out-of-range result is dropped by
		// setMode.
		setMode(val);
	}

}
