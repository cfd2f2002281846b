package org.jalbera.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Replaces the shared progress dialog. Back and outside touches are disabled, so it closes only
 * through the negative button or code.
 */
class ShowPairingDialogTask implements Runnable {
    public void run() { 
    	JalbeRaJNIHelper.progressDialog = new ProgressDialog(JalbeRaJNIHelper.appContext);
       	JalbeRaJNIHelper.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new PairingDisconnectListener(this));
       	JalbeRaJNIHelper.progressDialog.setTitle("蓝牙");
       	JalbeRaJNIHelper.progressDialog.setMessage("等待好友加入中...");
       	JalbeRaJNIHelper.progressDialog.setCancelable(false);
       	JalbeRaJNIHelper.progressDialog.setCanceledOnTouchOutside(false);
       	JalbeRaJNIHelper.progressDialog.show();
    }
  }
