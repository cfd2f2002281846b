package org.jalbera.lib;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shared by all GL threads as their lock. One thread owns the EGL context at a time, unless the
 * driver allows several; old MSM7K drivers of GLES 1 allow only one, released on every pause.
 */
class GLThreadManager {
    private GLThread eglOwner;
    private boolean driverChecked;
    private boolean multipleContextsAllowed = true;

    synchronized void threadExiting(GLThread thread) {
        thread.finished = true;
        if (eglOwner == thread) {
            eglOwner = null;
        }
        notifyAll();
    }

    boolean tryAcquireEglContextLocked(GLThread thread) {
        if (eglOwner == thread || eglOwner == null) {
            eglOwner = thread;
            notifyAll();
            return true;
        }
        return multipleContextsAllowed;
    }

    void releaseEglContextLocked(GLThread thread) {
        if (eglOwner == thread) {
            eglOwner = null;
        }
        notifyAll();
    }

    synchronized boolean shouldReleaseEglContextWhenPausing() {
        return !multipleContextsAllowed;
    }

    synchronized boolean shouldTerminateEglWhenPausing() {
        return !multipleContextsAllowed;
    }

    synchronized void checkGLDriver(GL10 gl) {
        if (!driverChecked) {
            String renderer = gl.glGetString(GL10.GL_RENDERER);
            multipleContextsAllowed = renderer == null || !renderer.startsWith("Q3Dimension MSM7500 ");
            driverChecked = true;
            notifyAll();
        }
    }
}
