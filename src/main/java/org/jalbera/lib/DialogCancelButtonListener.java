/*
 * Click listener that cancels its WebViewDialog, which fires the dialog's cancel listener if one
 * is set.
 */
package org.jalbera.lib;

import android.view.View;

class DialogCancelButtonListener implements View.OnClickListener {
    final WebViewDialog owner;

    DialogCancelButtonListener(WebViewDialog owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.cancel();
    }
}
