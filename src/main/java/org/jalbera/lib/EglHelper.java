package org.jalbera.lib;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * EGL display, context and window surface of one GL thread, made with the view's config chooser
 * and client version.
 */
class EglHelper {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final GLView view;
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface;
    private EGLContext eglContext;
    EGLConfig eglConfig;

    EglHelper(GLView view) {
        this.view = view;
    }

    void start() {
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(eglDisplay, new int[2])) {
            throw new RuntimeException("eglInitialize failed");
        }
        eglConfig = view.mEGLConfigChooser.chooseConfig(egl, eglDisplay);
        int[] attribs = { EGL_CONTEXT_CLIENT_VERSION, view.mEGLContextClientVersion, EGL10.EGL_NONE };
        eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
                view.mEGLContextClientVersion != 0 ? attribs : null);
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            eglContext = null;
            throw new RuntimeException("eglCreateContext failed");
        }
        eglSurface = null;
    }

    /**
     * Returns null when no window surface can be made for the holder.
     */
    GL createSurface(SurfaceHolder holder) {
        destroySurface();
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            eglSurface = null;
            return null;
        }
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            return null;
        }
        return eglContext.getGL();
    }

    /**
     * Makes the context current again before the renderer hears of a new size.
     */
    void initGL() {
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    /**
     * False only when the context was lost.
     */
    boolean swap() {
        return egl.eglSwapBuffers(eglDisplay, eglSurface) || egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
    }

    void destroySurface() {
        if (eglSurface != null) {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
    }

    void finish() {
        if (eglContext != null) {
            egl.eglDestroyContext(eglDisplay, eglContext);
            eglContext = null;
        }
        if (eglDisplay != null) {
            egl.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
    }
}
