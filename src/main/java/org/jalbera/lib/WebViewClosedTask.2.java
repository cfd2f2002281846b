package org.jalbera.lib;

class WebViewClosedTask
  implements Runnable
{
  final DialogCancelEventListener owner;
  private final String url;
  
  WebViewClosedTask(DialogCancelEventListener dialogCancelEventListener, String url)
  {
    this.owner = dialogCancelEventListener;
    this.url = url;
  }
  
  public void run()
  {
    // Tells native code which URL's web view was closed.
    JalbeRaJNIHelper.nativeOnWebViewClosed(this.url);
  }
}
