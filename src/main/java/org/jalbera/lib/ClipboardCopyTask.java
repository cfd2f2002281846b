/*
 * Puts the given text on the system clipboard as a plain-text clip with no label, using the
 * application context held by JalbeRaJNIHelper.
 */
package org.jalbera.lib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

class ClipboardCopyTask implements Runnable {
	private final String text;

	ClipboardCopyTask(String t)
	{
		text = t;
	}

	@Override
	public void run()
	{
		ClipboardManager clipboard = (ClipboardManager) JalbeRaJNIHelper.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
		// If the clipboard service is unavailable, the copy is skipped without error.
		if (clipboard != null) {
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}
}
