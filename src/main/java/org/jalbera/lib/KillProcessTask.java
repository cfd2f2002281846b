/*
 * Kills the current process by its own pid. Then, if glViewRef still holds a view, it queues a
 * TerminateAppTask on that view's GL thread.
 */
package org.jalbera.lib;

class KillProcessTask implements Runnable {
    final CheatWarningTask owner;

    KillProcessTask(CheatWarningTask owner) {
        this.owner = owner;
    }

    public void run() { android.os.Process.killProcess(android.os.Process.myPid()); 
    	GLView glView = JalbeRaJNIHelper.glViewRef.get();
        if (glView != null) {
        	glView.queueEvent(new TerminateAppTask(this));
        }
    }
  }
