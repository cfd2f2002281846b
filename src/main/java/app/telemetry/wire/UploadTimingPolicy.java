/*
 * Decides, as a single shared instance, whether a refresh is due from the time since the last
 * request recorded in the RequestStats store. Past maxAgeMs (15 days unless the imprint cache says
 * otherwise), it stores b.a's result in cachedValue. Past the fixed 36-hour minimum, it resets
 * cachedValue to 0. Both cases record the elapsed time for the getters. onResult refreshes
 * maxAgeMs and the latent window from the imprint cache, falling back to
 * AnalyticsConfig.sLatentWindow and then to 10 seconds.
 */
package app.telemetry.wire;

import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.b;
import com.umeng.analytics.h;

public class UploadTimingPolicy implements SendResultListener {
	private final long minIntervalMs;
	private final long maxIntervalMs;
	private final int latentWindowCapMs;
	// 默认间隔窗口为10s
	private final int defaultLatentWindowMs = 10000;
	private static UploadTimingPolicy instance = null;
	private long maxAgeMs;
	private int latentWindowMs;
	private long cachedValue;
	private long elapsedMs;
	private RequestStats policyStore;
	private Context appContext;
	private h analytics;

	private UploadTimingPolicy(Context context, RequestStats store) {
		// 最长不超过15天
		this.maxIntervalMs = 15 * 24 * 60 * 60 * 1000; 
		// 最短不少于1.5天
		this.minIntervalMs = 36 * 60 * 60 * 1000; 
		this.latentWindowCapMs = 30 * 60 * 1000; 
		this.maxAgeMs = maxIntervalMs;
		this.latentWindowMs = defaultLatentWindowMs;
		this.cachedValue = 0;
		this.elapsedMs = 0;
		this.appContext = context;
		this.analytics = h.a(context);
		this.policyStore = store;
	}

	/**
	 * 单例使用的getInstance方法
	 * 
	 * @return 返回类的实例
	 */
	public synchronized static UploadTimingPolicy getInstance(Context context,
			RequestStats store) {
		if (null == instance) {
			instance = new UploadTimingPolicy(context, store);
			// The saved cache is applied immediately, so maxAgeMs and latentWindowMs reflect
			// stored values before the first shouldRefresh call.
			instance.onResult(ImprintSnapshotManager.getInstance(context).getCache());
		}
		return instance;
	}

	public boolean shouldRefresh() {
		// If either check returns true, the method returns before any time is read, and
		// cachedValue and elapsedMs keep their previous values.
		if (analytics.g() || policyStore.shouldReport()) {
			return false;
		}
		long currentTimeMs = System.currentTimeMillis();
		long timeSinceLastRequestMs = currentTimeMs
				- policyStore.getRequestStartTime();
		// Max age is checked before the minimum. With the default 15 days, a 16-day gap takes this
		// branch, while a 2-day gap skips it and reaches the next check.
		if (timeSinceLastRequestMs > maxAgeMs) {
			String deviceId = PermissionUtil.getDeviceId(appContext);
			cachedValue = b.a(latentWindowMs, deviceId);
			this.elapsedMs = timeSinceLastRequestMs;
			return true;
		}
		// A gap between 36 hours and maxAgeMs refreshes with cachedValue reset to 0.
		if (timeSinceLastRequestMs > minIntervalMs) {
			cachedValue = 0;
			this.elapsedMs = timeSinceLastRequestMs;
			return true;
		}
		// Under 36 hours nothing is due, and the stored values stay unchanged.
		return false;
	}

	public long getCachedValue() {
		return cachedValue;
	}

	public long getElapsedMs() {
		return elapsedMs;
	}

	@Override
	public void onResult(ImprintCache result) {
		// maxIntervalMs is passed as the fallback, and the result is used as given, without
		// clamping to either bound.
		this.maxAgeMs = result.getMaxAge(maxIntervalMs);
		int sLatentWindow = result.getLatentWindow(0);
		// A cached latent window of 0 falls back to AnalyticsConfig.sLatentWindow, but only if
		// that value is in the range 1 to 1,800,000. For example, 40 minutes (2,400,000) falls
		// back to 10000. A non-zero cached value is taken as is, with no cap.
		if (sLatentWindow == 0) {
			if (AnalyticsConfig.sLatentWindow > 0
					&& AnalyticsConfig.sLatentWindow <= this.latentWindowCapMs) {
				this.latentWindowMs = AnalyticsConfig.sLatentWindow;
			} else {
				this.latentWindowMs = defaultLatentWindowMs; 
			}
		} else {
			this.latentWindowMs = sLatentWindow;
		}
	}
}
