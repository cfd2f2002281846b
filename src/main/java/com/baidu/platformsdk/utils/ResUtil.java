package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceHelper;

/**
 * Resource values by name: the text of a string, the value of a colour.
 */
public class ResUtil {
	public static String getString(Context context, String name) {
		return context.getString(ResourceHelper.getStringId(context, name));
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(ResourceHelper.getColorId(context, name));
	}
}
