package org.jalbera.lib;

class OpenWebViewTask implements Runnable {
    private final boolean cancelable;
    private final boolean canceledOnTouchOutside;
    private final String title;
    private final String message;

    OpenWebViewTask(boolean cancelable, boolean canceledOnTouchOutside, String title, String message) {
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.title = title;
        this.message = message;
    }

    public void run() {
        WebViewDialog dialog = new WebViewDialog(JalbeRaJNIHelper.appContext, android.R.style.Theme_NoTitleBar_Fullscreen,
                this.cancelable, this.canceledOnTouchOutside);
        // The title becomes the dialog token; DialogCancelEventListener reads it back to report
        // which dialog closed.
        dialog.setToken(this.title);
        dialog.setOnCancelListener(new DialogCancelEventListener(this));
        // The message is loaded as the web view's URL.
        dialog.showWebViewWithTopBar(this.message);
        dialog.show();
    }
}
