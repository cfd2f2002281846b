/*
 * Tracks request counts and timing for reporting, kept in SharedPreferences from PreferenceStore.
 * The constructor loads the saved values, and the RequestRecorder callbacks change only the
 * in-memory fields until saveState writes them back. Timing expects markRequestStart before
 * markRequestEnd, and recordSuccess copies that start mark into lastRequestTime. The
 * first-activation time is stored on its own by markFirstActivate and read lazily.
 */
package app.telemetry.wire;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.h;

public class RequestStats implements RequestRecorder {

	public long lastRequestTime;

	public int successfulRequests;

	public int failedRequests;

	private int requestSpentMs;

	private Context appContext;

	/**
	 * One hour in milliseconds, the cap getRequestSpentMs applies to the measured duration.
	 */
	private final int timeoutMs = 60 * 60 * 1000;

	private long requestStartTime = 0;

	private long firstActivateTime = 0;

	private static final String KEY_SUCCESSFUL_REQUEST = "successful_request";
	private static final String KEY_LAST_REQUEST_SPENT_MS = "last_request_spent_ms";
	private static final String KEY_LAST_REQUEST_TIME = "last_request_time";
	private static final String KEY_LAST_REQ = "last_req";
	private static final String KEY_FAILED_REQUESTS = "failed_requests ";
	private static final String KEY_FIRST_ACTIVATE_TIME = "first_activate_time";

	public RequestStats(Context context) {
		loadState(context);
	}

	/**
	 * Keeps the application context so later writes use it rather than the caller's context; each
	 * missing key defaults to zero.
	 */
	private void loadState(Context context) {
		appContext = context.getApplicationContext();
		SharedPreferences sp = PreferenceStore.getPreferences(context);
		successfulRequests = sp.getInt(KEY_SUCCESSFUL_REQUEST, 0);
		failedRequests = sp.getInt(KEY_FAILED_REQUESTS, 0);
		requestSpentMs = sp.getInt(KEY_LAST_REQUEST_SPENT_MS, 0);
		lastRequestTime = sp.getLong(KEY_LAST_REQUEST_TIME, 0);
		requestStartTime = sp.getLong(KEY_LAST_REQ, 0);
	}

	public int getRequestSpentMs() {
		// For example, a stored 5,000,000 ms comes back as 3,600,000.
		return requestSpentMs <= timeoutMs ? requestSpentMs : timeoutMs;
	}

	public boolean shouldReport() {
		boolean b1 = lastRequestTime == 0;
		boolean b2 = !h.a(appContext).g();
		// True only while lastRequestTime is still 0 and h.a(appContext).g() returns false.
		return b1 && b2;
	}

	public void recordSuccess() {
		successfulRequests++;
		// The last request time is the start of the request that succeeded, not when it finished.
		lastRequestTime = requestStartTime;
	}

	public void recordFailure() {
		failedRequests++;
	}

	public void markRequestStart() {
		requestStartTime = System.currentTimeMillis();
	}

	public void markRequestEnd() {
		// Elapsed time since the start mark, narrowed to int.
		requestSpentMs = (int) (System.currentTimeMillis() - requestStartTime);
	}

	public void saveState() {
		// All five values go out in one edit, and commit writes them synchronously.
		PreferenceStore.getPreferences(appContext).edit().putInt(KEY_SUCCESSFUL_REQUEST, successfulRequests).putInt(KEY_FAILED_REQUESTS, failedRequests)
				.putInt(KEY_LAST_REQUEST_SPENT_MS, requestSpentMs).putLong(KEY_LAST_REQUEST_TIME, lastRequestTime).putLong(KEY_LAST_REQ, requestStartTime)
				.commit();
	}

	public void markFirstActivate() {
		PreferenceStore.getPreferences(appContext).edit().putLong(KEY_FIRST_ACTIVATE_TIME, System.currentTimeMillis()).commit();
	}

	public boolean isFirstActivation() {
		// Zero means either not yet read or not stored, so the preference is read again on each
		// call until a time is found, and after that it is cached.
		if(firstActivateTime == 0){
			firstActivateTime = PreferenceStore.getPreferences(appContext).getLong(KEY_FIRST_ACTIVATE_TIME, 0);
		}
		
		return (firstActivateTime == 0);
	}

	public long getFirstActivateTime() {
		// Until markFirstActivate has stored a time, this returns the current time.
		return isFirstActivation() ? System.currentTimeMillis() : firstActivateTime;
	}
	
	public long getRequestStartTime(){
		return requestStartTime;
	}

	/**
	 * Reads three of the saved counters straight from preferences without an instance, so
	 * in-memory changes not yet saved are left out.
	 */
	public static AppInfoStruct loadStats(Context context) {
		SharedPreferences sp = PreferenceStore.getPreferences(context);
		AppInfoStruct appInfo = new AppInfoStruct();
		appInfo.setFailedRequests(sp.getInt(KEY_FAILED_REQUESTS, 0));
		appInfo.setLastRequestSpentMs(sp.getInt(KEY_LAST_REQUEST_SPENT_MS, 0));
		appInfo.setSuccessfulRequests(sp.getInt(KEY_SUCCESSFUL_REQUEST, 0));

		return appInfo;
	}

	// RequestRecorder callbacks delegate to the recording methods above
	@Override
	public void onRequestStart() {
		markRequestStart();
	}

	@Override
	public void onRequestEnd() {
		markRequestEnd();
	}

	@Override
	public void onRequestSuccess() {
		recordSuccess();
	}

	@Override
	public void onRequestFailure() {
		recordFailure();
	}

}
