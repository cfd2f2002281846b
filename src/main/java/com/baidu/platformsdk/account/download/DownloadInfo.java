package com.baidu.platformsdk.account.download;

/** How far a download is: its length and the bytes already saved. */
public class DownloadInfo {
	volatile long contentLen;
	volatile long completedLen;

	public long getContentLen() {
		return contentLen;
	}

	public long getCompletedLen() {
		return completedLen;
	}
}
