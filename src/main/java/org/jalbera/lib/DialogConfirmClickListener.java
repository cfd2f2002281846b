/*
 * On click, shows the dialog's current URL through showWebViewWithTopBar; currentUrl is read at
 * click time.
 */
package org.jalbera.lib;

import android.view.View;

class DialogConfirmClickListener implements View.OnClickListener {
    final WebViewDialog dialog;

    DialogConfirmClickListener(WebViewDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.showWebViewWithTopBar(dialog.currentUrl);
    }
}
