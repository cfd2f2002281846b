package org.jalbera.lib;

/**
 * Runnable that tells native code the login flow has finished.
 */
class HummingbirdLoginTask implements Runnable {
	final EventHandler owner;

    HummingbirdLoginTask(EventHandler paramGLViewEventHandler) {
        owner = paramGLViewEventHandler;
    }

    public void run() { 
      JalbeRaJNIHelper.nativeHummingbirdLoginFinished(); 
    }
  }
