/*
 * Runnable that signals that login has finished to native code through
 * nativeHummingbirdLoginFinished.
 */
package org.jalbera.lib;

class HummingbirdLoginTask implements Runnable {
	final EventHandler owner;

    HummingbirdLoginTask(EventHandler owner) {
        this.owner = owner;
    }

    public void run() { 
      JalbeRaJNIHelper.nativeHummingbirdLoginFinished(); 
    }
  }
