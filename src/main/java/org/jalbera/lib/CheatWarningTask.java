/*
 * Shows a warning dialog with a single exit button. It also schedules a KillProcessTask 10001 ms
 * later on the current thread's Looper, which then ends the process.
 */
package org.jalbera.lib;

import android.app.AlertDialog;
import android.os.Handler;

class CheatWarningTask implements Runnable {
  public void run() {
    AlertDialog.Builder builder = new AlertDialog.Builder(JalbeRaJNIHelper.appContext);
    builder.setMessage("请勿开启游戏修改工具");
    builder.setPositiveButton("退出", new KillProcessDialogListener(this));
    builder.create().show();

    Handler handler = new Handler();
    handler.postDelayed(new KillProcessTask(this), 10001L);
  }
}
