/*
 * A parcelable pair of title and text; getMessage and getContent both return the text set by
 * setBody or setMessage.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tip the server sends with a login (title and text).
 */
public class LoginGuide implements Parcelable {
	private String title;
	private String body;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return body;
	}

	public String getContent() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setMessage(String body) {
		setBody(body);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The title is written first, then the body; createFromParcel reads them in the same
		// order, and either may be null.
		dest.writeString(title);
		dest.writeString(body);
	}

	public static final Creator<LoginGuide> CREATOR = new Creator<LoginGuide>() {
		@Override
		public LoginGuide createFromParcel(Parcel in) {
			LoginGuide g = new LoginGuide();
			g.title = in.readString();
			g.body = in.readString();
			return g;
		}

		@Override
		public LoginGuide[] newArray(int size) {
			return new LoginGuide[size];
		}
	};
}
