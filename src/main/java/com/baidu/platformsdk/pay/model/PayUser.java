/*
 * Carries a user's account name, display name and local account name for the pay screens and
 * across a Parcel. getDisplayedName picks the first non-empty of local account name, display name
 * and account name, or the empty string. It then passes that name through DisplayNameUtils.format
 * when shouldFormat says so. Instances come only from fromLoginUser or CREATOR, because the
 * constructor is private.
 */
package com.baidu.platformsdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.utils.DisplayNameUtils;

public class PayUser implements Parcelable {

    private String accountName;

    private String displayName;

    private String localAccountName;

    public void setLocalAccountName(String localAccountName) {
        this.localAccountName = localAccountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * 获取用户在收银台上展示的用户名称
     */
    public String getDisplayedName() {
        String displayName;
        // TextUtils.isEmpty treats null and "" alike, so a null name falls through to the next
        // choice.
        if (!TextUtils.isEmpty(localAccountName)) {
            displayName = localAccountName;
        } else if (!TextUtils.isEmpty(this.displayName)) {
            displayName = this.displayName;
        } else if (!TextUtils.isEmpty(accountName)) {
            displayName = accountName;
        } else {
            displayName = "";
        }

        if (DisplayNameUtils.shouldFormat(displayName)) {
            displayName = DisplayNameUtils.format(displayName);
        }
        return displayName;
    }

    public String getUserName() {
        return accountName;
    }

    /**
     * Returns the chosen and formatted name, not the stored displayName field.
     */
    public String getDisplayName() {
        return getDisplayedName();
    }

    private PayUser() {
        // avoid this object to be instantized at outside.
    }

    public static PayUser fromLoginUser(LoginUser user) {
        PayUser payUser = new PayUser();
        payUser.setAccountName(user.getAccountName());
        payUser.setDisplayName(user.getDisplayName());
        payUser.setLocalAccountName(user.getLocalAccountName());
        return payUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in CREATOR; a change to one needs the same
        // change to the other.
        out.writeString(accountName);
        out.writeString(displayName);
        out.writeString(localAccountName);
    }

    public static final Parcelable.Creator<PayUser> CREATOR = new Parcelable.Creator<PayUser>() {
        @Override
        public PayUser createFromParcel(Parcel in) {
            PayUser user = new PayUser();
            user.setAccountName(in.readString());
            user.setDisplayName(in.readString());
            user.setLocalAccountName(in.readString());
            return user;
        }

        @Override
        public PayUser[] newArray(int size) {
            // Only allocates the array; its entries are null.
            return new PayUser[size];
        }
    };
}
