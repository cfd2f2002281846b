/*
 * Carries one order's fields between activities as a Parcelable. writeToParcel and CREATOR write
 * and read the six fields in one fixed order, and the setters fill them before the order is sent.
 */
package com.baidu.platformsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order the game asks to be paid: its serial, product, price in cents (0 = the user picks
 * the amount), exchange ratio and the game's user id.
 */
public class PayOrderInfo implements Parcelable {
	private String cooperatorOrderSerial;
	private String productName;
	/**
	 * The price is in cents, so 6.00 is stored as 600; a long allows values beyond the int range.
	 */
	private long totalPriceCent;
	private int ratio;
	private String cpUid;
	private String extInfo;

	public String getCooperatorOrderSerial() {
		return cooperatorOrderSerial;
	}

	public void setCooperatorOrderSerial(String serial) {
		this.cooperatorOrderSerial = serial;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public long getTotalPriceCent() {
		return totalPriceCent;
	}

	public void setTotalPriceCent(long totalPriceCent) {
		this.totalPriceCent = totalPriceCent;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public String getCpUid() {
		return cpUid;
	}

	public void setCpUid(String cpUid) {
		this.cpUid = cpUid;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel field for field. A new field goes into both
		// at the same position, or every later value is read into the wrong field.
		dest.writeString(cooperatorOrderSerial);
		dest.writeString(productName);
		dest.writeLong(totalPriceCent);
		dest.writeInt(ratio);
		dest.writeString(cpUid);
		dest.writeString(extInfo);
	}

	public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
		@Override
		public PayOrderInfo createFromParcel(Parcel in) {
			// Builds through the no-argument constructor and assigns the fields directly, reading
			// them in the exact order writeToParcel wrote them.
			PayOrderInfo o = new PayOrderInfo();
			o.cooperatorOrderSerial = in.readString();
			o.productName = in.readString();
			o.totalPriceCent = in.readLong();
			o.ratio = in.readInt();
			o.cpUid = in.readString();
			o.extInfo = in.readString();
			return o;
		}

		@Override
		public PayOrderInfo[] newArray(int size) {
			return new PayOrderInfo[size];
		}
	};
}
