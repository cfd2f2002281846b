/*
 * When run, builds a full-screen, no-title WebViewDialog on the helper's static appContext and
 * loads the URL under a top bar. The two flags decide whether touching outside or pressing back
 * may cancel the dialog, and a cancel is handed to DialogCancelEventListener.
 */
package org.jalbera.lib;

class OpenWebViewTask implements Runnable {
    private final boolean touchCancelable;
    private final boolean backCancelable;
    private final String title;
    private final String url;

    OpenWebViewTask(boolean touchCancelable, boolean backCancelable, String title, String url) {
        this.touchCancelable = touchCancelable;
        this.backCancelable = backCancelable;
        this.title = title;
        this.url = url;
    }

    public void run() {
        // The dialog is built on the context kept in JalbeRaJNIHelper, so that field has to be set
        // before this task runs.
        WebViewDialog dialog = new WebViewDialog(JalbeRaJNIHelper.appContext, android.R.style.Theme_NoTitleBar_Fullscreen,
                this.touchCancelable, this.backCancelable);
        // The title becomes the dialog token; DialogCancelEventListener reads it back to report
        // which dialog closed.
        dialog.setToken(this.title);
        dialog.setOnCancelListener(new DialogCancelEventListener(this));
        dialog.showWebViewWithTopBar(this.url);
        dialog.show();
    }
}
