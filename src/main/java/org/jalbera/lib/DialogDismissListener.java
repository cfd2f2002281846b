/*
 * Dialog button handler that only dismisses the dialog it belongs to.
 */
package org.jalbera.lib;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener{

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
