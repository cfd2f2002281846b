/*
 * Handler that, for any message, queues a HummingbirdLoginTask onto the GL view's thread when
 * glViewRef still returns a view.
 */
package org.jalbera.lib;

import android.os.Handler;
import android.os.Message;

class EventHandler
  extends Handler
{
  private EventHandler() {}

  public void handleMessage(Message message)
  {
    GLView view = JalbeRaJNIHelper.glViewRef.get();
    if (view != null) {
      view.queueEvent(new HummingbirdLoginTask(this));
    }
  }
}
