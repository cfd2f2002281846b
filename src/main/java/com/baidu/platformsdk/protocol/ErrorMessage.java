/*
 * Carries a server dialog's text and two button slots (label, integer type and link each), and can
 * be passed between Android components as a Parcelable.
 */
package com.baidu.platformsdk.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message the server asks to show in a dialog (ErrorCode -5000), with one or two buttons.
 */
public class ErrorMessage implements Parcelable {
	private String content;
	private String btnOneMsg;
	private int btnOneType;
	private String btnOneUrl;
	private String btnTwoMsg;
	private int btnTwoType;
	private String btnTwoUrl;

	/**
	 * Leaves every string null and both types 0; the fields are filled by the setters or by
	 * CREATOR.
	 */
	public ErrorMessage() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBtnOneMsg() {
		return btnOneMsg;
	}

	public void setBtnOneMsg(String btnOneMsg) {
		this.btnOneMsg = btnOneMsg;
	}

	public int getBtnOneType() {
		return btnOneType;
	}

	public void setBtnOneType(int btnOneType) {
		this.btnOneType = btnOneType;
	}

	public String getBtnOneUrl() {
		return btnOneUrl;
	}

	public void setBtnOneUrl(String btnOneUrl) {
		this.btnOneUrl = btnOneUrl;
	}

	public String getBtnTwoMsg() {
		return btnTwoMsg;
	}

	public void setBtnTwoMsg(String btnTwoMsg) {
		this.btnTwoMsg = btnTwoMsg;
	}

	public int getBtnTwoType() {
		return btnTwoType;
	}

	public void setBtnTwoType(int btnTwoType) {
		this.btnTwoType = btnTwoType;
	}

	public String getBtnTwoUrl() {
		return btnTwoUrl;
	}

	public void setBtnTwoUrl(String btnTwoUrl) {
		this.btnTwoUrl = btnTwoUrl;
	}

	@Override
	public int describeContents() {
		// 0: no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order written here must match the read order in createFromParcel exactly; a field
		// added in one place only shifts every later read.
		dest.writeString(content);
		dest.writeString(btnOneMsg);
		dest.writeInt(btnOneType);
		dest.writeString(btnOneUrl);
		dest.writeString(btnTwoMsg);
		dest.writeInt(btnTwoType);
		dest.writeString(btnTwoUrl);
	}

	/**
	 * Android finds this by its name, CREATOR, which must be a public static field, to rebuild
	 * instances from a Parcel.
	 */
	public static final Creator<ErrorMessage> CREATOR = new Creator<ErrorMessage>() {
		@Override
		public ErrorMessage createFromParcel(Parcel in) {
			ErrorMessage m = new ErrorMessage();
			// Reads back in the write order; null strings come back as null.
			m.content = in.readString();
			m.btnOneMsg = in.readString();
			m.btnOneType = in.readInt();
			m.btnOneUrl = in.readString();
			m.btnTwoMsg = in.readString();
			m.btnTwoType = in.readInt();
			m.btnTwoUrl = in.readString();
			return m;
		}

		@Override
		public ErrorMessage[] newArray(int size) {
			return new ErrorMessage[size];
		}
	};
}
