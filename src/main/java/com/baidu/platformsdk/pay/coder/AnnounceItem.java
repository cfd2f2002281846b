/*
 * Holds one announcement: its id, text and link, plus the begin and end of the span it is shown
 * in. Every field has a getter and a setter.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * One announcement with the time span it is shown in.
 */
public class AnnounceItem {
	private String announceId;
	private String content;
	private String linkUrl;
	/**
	 * Both times are raw longs; nothing here checks that beginTime comes before endTime.
	 */
	private long beginTime;
	private long endTime;

	public String getAnnounceId() {
		return announceId;
	}

	public void setAnnounceId(String announceId) {
		this.announceId = announceId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
