package org.jalbera.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's GL surface view: one GLThread per view renders with the given renderer and runs the
 * events queued with queueEvent, in order, on that thread.
 */
public class GLView extends SurfaceView implements SurfaceHolder.Callback {

    static final GLThreadManager sGLThreadManager = new GLThreadManager();

    GLThread mGLThread;
    GLSurfaceView.EGLConfigChooser mEGLConfigChooser;
    int mEGLContextClientVersion;
    boolean mPreserveEGLContextOnPause;
    boolean mSizeChanged = true;

    public GLView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * Set before setRenderer; the config chooser reads it.
     */
    public void setEGLContextClientVersion(int version) {
        mEGLContextClientVersion = version;
    }

    /**
     * Starts the GL thread. The default config is RGB565 with 16-bit depth and 8-bit stencil.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        if (mEGLConfigChooser == null) {
            mEGLConfigChooser = new EglConfigChooser(this, 5, 6, 5, 0, 16, 8);
        }
        mGLThread = new GLThread(this, renderer);
        mGLThread.start();
    }

    // In GLThread, onPause/onResume follow the surface: onPause waits for a new surface to be taken
    // up, onResume for a lost one to be let go.
    public void surfaceCreated(SurfaceHolder holder) {
        mGLThread.onPause();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        mGLThread.onResume();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        mGLThread.onWindowResize(w, h);
    }

    public void onPause() {
        mGLThread.requestPauseAndWait();
    }

    public void onResume() {
        mGLThread.requestResumeAndWait();
    }

    public void queueEvent(Runnable r) {
        mGLThread.queueEvent(r);
    }

    @Override
    protected void onDetachedFromWindow() {
        mGLThread.requestExitAndWait();
        super.onDetachedFromWindow();
    }
}
