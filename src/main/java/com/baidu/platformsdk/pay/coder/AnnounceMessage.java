package com.baidu.platformsdk.pay.coder;

/**
 * A notice shown to the user: its text and an optional link.
 */
public class AnnounceMessage {
	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setName(String name) {
		setContent(name);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLinkUrl(String url) {
		setUrl(url);
	}
}
