package com.baidu.platformsdk.utils;

import android.text.TextUtils;

import java.util.Locale;

/** Account names as typed: trimming, mail addresses, and a mail site's login page. */
public class AccountNameUtils {

	public static String normalize(String account) {
		return account == null ? "" : account.trim();
	}

	public static String normalizeAccount(String account) {
		return normalize(account);
	}

	public static String formatAccount(String account) {
		return normalize(account);
	}

	public static boolean isEmail(String account) {
		return account != null && account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isMailAddress(String account) {
		return isEmail(account);
	}

	/** A user name, phone number or mail address: 2 to 64 characters without spaces. */
	public static boolean isValidAccountName(String account) {
		return account != null && account.matches("\\S{2,64}");
	}

	/** The web mail page of the address's domain, or null when it is not a mail address. */
	public static String getMailLoginUrl(String account) {
		if (!isEmail(account)) {
			return null;
		}
		String domain = account.substring(account.indexOf('@') + 1).toLowerCase(Locale.US);
		return TextUtils.isEmpty(domain) ? null : "http://mail." + domain + "/";
	}
}
