/*
 * Exit button listener that dismisses the dialog, destroys the Hummingbird SDK platform, then
 * kills the current process, so nothing after it runs.
 */
package org.jalbera.lib;

import android.content.DialogInterface;

class ExitDialogClickListener
  implements DialogInterface.OnClickListener
{
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    JalbeRaJNIHelper.destroyHummingbirdSDKPlatform();
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
