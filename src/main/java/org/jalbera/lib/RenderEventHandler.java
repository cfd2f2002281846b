/*
 * Handler bound to the given Looper that, on any message, queues a HummingbirdLoginFinishTask onto
 * the GL view's thread if glViewRef still returns a view.
 */
package org.jalbera.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RenderEventHandler
  extends Handler
{
  RenderEventHandler(Looper looper)
  {
    super(looper);
  }
  
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    GLView view = JalbeRaJNIHelper.glViewRef.get();
    if (view != null) {
      view.queueEvent(new HummingbirdLoginFinishTask(this));
    }
  }
}
