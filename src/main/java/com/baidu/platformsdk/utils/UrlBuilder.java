package com.baidu.platformsdk.utils;

import android.content.Context;
import android.net.Uri;

/** Adds the app's package name to a web page's address, so the page can lead back to the game. */
public class UrlBuilder {

	public static String build(Context context, String url) {
		return Uri.parse(url).buildUpon().appendQueryParameter("from", context.getPackageName()).build().toString();
	}
}
