/*
 * Same as DialogCancelButtonListener: any click on the attached view cancels the owning
 * WebViewDialog.
 */
package org.jalbera.lib;

import android.view.View;

class DialogCancelListener2 implements View.OnClickListener {
    final WebViewDialog owner;

    DialogCancelListener2(WebViewDialog owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        this.owner.cancel();
    }
}
