/*
 * Maps a resource name and type to its id in the running app's package through
 * Resources.getIdentifier; the public methods are per-type entry points, several of them aliases
 * of one another.
 */
package com.baidu.platformsdk.resource;

import android.content.Context;

/**
 * Resource lookups by name. Every method returns a resource id (0 when there is none); the
 * values are read with the id (getString(id), getColor(id)). utils.ResUtil returns values.
 */
public class ResourceHelper {

	protected static int id(Context context, String name, String type) {
		// Looks in the context's own package, so a name like "bdp_error_token_invalid" with type
		// "string" resolves only if that resource is packaged in the app.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return id(context, name, "id");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name);
	}

	public static int getLayoutId(Context context, String name) {
		return id(context, name, "layout");
	}

	/**
	 * Alias of getLayoutId, as is getLayoutResource.
	 */
	public static int getLayout(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getLayoutResource(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getStringId(Context context, String name) {
		return id(context, name, "string");
	}

	/**
	 * Returns the int id, not text; pass it to Context.getString for the text.
	 */
	public static int getString(Context context, String name) {
		return getStringId(context, name);
	}

	public static int getStringResource(Context context, String name) {
		return getStringId(context, name);
	}

	public static int getDrawableId(Context context, String name) {
		return id(context, name, "drawable");
	}

	public static int getDrawable(Context context, String name) {
		return getDrawableId(context, name);
	}

	public static int getColorId(Context context, String name) {
		return id(context, name, "color");
	}

	/**
	 * Likewise an id, not a color value.
	 */
	public static int getColor(Context context, String name) {
		return getColorId(context, name);
	}

	public static int getAnimId(Context context, String name) {
		return id(context, name, "anim");
	}

	public static int getStyle(Context context, String name) {
		return id(context, name, "style");
	}

	public static int getDimenId(Context context, String name) {
		return id(context, name, "dimen");
	}
}
