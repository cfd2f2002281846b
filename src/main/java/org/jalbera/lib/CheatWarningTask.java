package org.jalbera.lib;

import android.app.AlertDialog;
import android.os.Handler;

class CheatWarningTask implements Runnable {
  public void run() {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(JalbeRaJNIHelper.appContext);
    localBuilder.setMessage("请勿开启游戏修改工具");
    localBuilder.setPositiveButton("退出", new KillProcessDialogListener(this));
    localBuilder.create().show();

    // Needs a thread with a Looper. The kill fires after 10001 ms whether or not the dialog is
    // answered.
    Handler localHandler = new Handler();
    localHandler.postDelayed(new KillProcessTask(this), 10001L);
  }
}
