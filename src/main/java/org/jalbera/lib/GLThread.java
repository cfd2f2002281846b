/*
 * Runs a render thread that owns the EGL context and surface for a GLView and drives a
 * GLSurfaceView.Renderer. All shared flags are changed while holding the lock on
 * GLView.sGLThreadManager. Other threads set request flags, call notifyAll and usually wait until
 * the loop acknowledges them. renderLoop waits on the same lock until it has a queued event or can
 * draw. Outside the lock it runs the event, or creates the surface and calls the renderer's
 * created, changed and draw callbacks in that order before swapping buffers.
 */
package org.jalbera.lib;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread {

    public void run() {
        // Names the thread after its id, e.g. id 12 gives "GLThread 12".
        setName("GLThread " + getId());
        try {
            renderLoop();
        } catch (InterruptedException e) {
        } finally {
            // The finally block makes threadExiting run even when the loop throws or is
            // interrupted.
            GLView.sGLThreadManager.threadExiting(this);
        }
    }

    /**
     * Destroys the surface only if one is held, so calling it twice destroys it once.
     */
    private void releaseSurface() {
        if (this.hasSurface) {
            this.hasSurface = false;
            this.eglHelper.destroySurface();
        }
    }

    /**
     * The hasEglContext guard keeps the manager from receiving a second release for the same
     * context.
     */
    private void releaseEglContext() {
        if (this.hasEglContext) {
            this.eglHelper.finish();
            this.hasEglContext = false;
            GLView.sGLThreadManager.releaseEglContextLocked(this);
        }
    }

    /**
     * Locals such as createEglSurface, surfaceChanged and eglContextCreated carry decisions made
     * inside the locked wait out to the unlocked drawing code, and persist across passes until
     * that code clears them.
     */
    private void renderLoop() throws InterruptedException {
        this.eglHelper = new EglHelper(this.view);
        this.hasEglContext = false;
        this.hasSurface = false;
        GL10 gl = null;
        Runnable event = null;
        boolean wantRenderNotification = false;
        boolean lostEglContext = false;
        int surfaceHeight = 0;
        boolean surfaceChanged = false;
        int surfaceWidth = 0;

        try {
            boolean eglContextCreated = false;
            boolean eglContextReleased = false;
            boolean createEglSurface = false;
            boolean doRenderNotification = false;
            while (true) {
                synchronized (GLView.sGLThreadManager) {
                    // The inner loop re-checks every flag after each wake-up. It leaves by
                    // returning on exit, by taking an event, or by reaching a drawable surface;
                    // otherwise it waits on the manager lock.
                    while (true) {
                        if (exitRequested) {
                            return;
                        }
                        // Events come before drawing: one is removed per pass, so a queue of
                        // several events delays the next frame until it drains.
                        if (!this.eventQueue.isEmpty()) {
                            event = this.eventQueue.remove(0);
                            break;
                        }
                        // Copies the requested pause state and wakes requestPauseAndWait, which
                        // waits on paused.
                        if (this.paused != this.pauseRequested) {
                            this.paused = this.pauseRequested;
                            GLView.sGLThreadManager.notifyAll();
                        }
                        // A requested release drops surface and context before the pause and draw
                        // checks run, so those checks see the released state.
                        if (this.releaseRequested) {
                            releaseSurface();
                            releaseEglContext();
                            this.releaseRequested = false;
                            eglContextReleased = true;
                        }
                        // Set by a failed swap on the previous pass; dropping surface and context
                        // here makes the draw branch start EGL and create a new surface.
                        if (lostEglContext) {
                            releaseSurface();
                            releaseEglContext();
                            lostEglContext = false;
                        }
                        // While paused the surface is released. The context is kept only if the
                        // view asks to preserve it and the manager does not require release. The
                        // manager may also ask for the helper to be finished.
                        if ((this.hasSurface) && (this.paused)) {
                            releaseSurface();
                            if ((!this.view.mPreserveEGLContextOnPause) || (GLView.sGLThreadManager.shouldReleaseEglContextWhenPausing())) {
                                releaseEglContext();
                            }
                            if (GLView.sGLThreadManager.shouldTerminateEglWhenPausing()) {
                                this.eglHelper.finish();
                            }
                        }
                        // running and rendering act as a handshake. When running is cleared, the
                        // surface is released before rendering is set and waiters are woken. When
                        // running is set, rendering is cleared.
                        if ((!this.running) && (!this.rendering)) {
                            if (this.hasSurface) {
                                releaseSurface();
                            }
                            this.rendering = true;
                            GLView.sGLThreadManager.notifyAll();
                        }
                        if ((this.running) && (this.rendering)) {
                            this.rendering = false;
                            GLView.sGLThreadManager.notifyAll();
                        }
                        // Set after a frame drawn at a new size; setting sizeReported wakes
                        // onWindowResize and requestResumeAndWait.
                        if (doRenderNotification) {
                            wantRenderNotification = false;
                            doRenderNotification = false;
                            this.sizeReported = true;
                            GLView.sGLThreadManager.notifyAll();
                        }
                        // No EGL work happens unless canDraw holds, so with zero width or height,
                        // while paused, or in mode 0 without a pending request, the thread just
                        // waits.
                        if (canDraw()) {
                            if (!this.hasEglContext) {
                                // Right after a requested release, skip re-acquiring the context once
                                if (eglContextReleased) {
                                    eglContextReleased = false;
                                } else if (GLView.sGLThreadManager.tryAcquireEglContextLocked(this)) {
                                    try {
                                        this.eglHelper.start();
                                    } catch (RuntimeException e) {
                                        GLView.sGLThreadManager.releaseEglContextLocked(this);
                                        throw e;
                                    }

                                    this.hasEglContext = true;
                                    eglContextCreated = true;
                                    GLView.sGLThreadManager.notifyAll();
                                }
                            }
                            // A new context needs a new surface, and a new surface needs
                            // onSurfaceChanged, so both flags are set together.
                            if ((this.hasEglContext) && (!this.hasSurface)) {
                                this.hasSurface = true;
                                createEglSurface = true;
                                surfaceChanged = true;
                            }
                            if (this.hasSurface) {
                                // Width and height are copied under the lock so the unlocked
                                // section gets a matching pair. For example, a resize to 1080x1920
                                // reaches onSurfaceChanged as exactly those numbers even if
                                // another resize arrives meanwhile.
                                if (this.view.mSizeChanged) {
                                    surfaceChanged = true;
                                    surfaceWidth = this.width;
                                    surfaceHeight = this.height;
                                    wantRenderNotification = true;
                                    this.view.mSizeChanged = false;
                                }
                                // Clearing requestRender consumes the request, so in mode 0 one
                                // requestRender call yields one frame.
                                this.requestRender = false;
                                GLView.sGLThreadManager.notifyAll();
                                break;
                            }
                        }
                        GLView.sGLThreadManager.wait();
                    }
                }
                // Events run outside the lock, so other threads can post requests while an event
                // executes.
                if (event != null) {
                    event.run();
                    event = null;
                    continue;
                }
                // If createSurface returns null the flag stays set and the pass restarts, so
                // creation is tried again on the next pass that reaches drawing.
                if (createEglSurface) {
                    gl = (GL10) this.eglHelper.createSurface(this.view.getHolder());
                    if (gl == null) {
                        continue;
                    }
                    GLView.sGLThreadManager.checkGLDriver(gl);
                    createEglSurface = false;
                }
                // onSurfaceCreated runs after the surface exists and before onSurfaceChanged.
                if (eglContextCreated) {
                    this.renderer.onSurfaceCreated(gl, this.eglHelper.eglConfig);
                    eglContextCreated = false;
                }
                if (surfaceChanged) {
                    this.eglHelper.initGL();
                    this.renderer.onSurfaceChanged(gl, surfaceWidth, surfaceHeight);
                    surfaceChanged = false;
                }
                this.renderer.onDrawFrame(gl);
                // A failed swap marks the context lost; the next locked pass tears it down.
                if (!this.eglHelper.swap()) {
                    lostEglContext = true;
                }
                // The notification is raised only after the frame at the new size has been drawn,
                // so resize waiters wake after that frame.
                if (wantRenderNotification) {
                    doRenderNotification = true;
                }
            }
        } finally {
            // Whatever ends the loop (return, exception or interrupt), surface and context are
            // released under the lock.
            synchronized (GLView.sGLThreadManager) {
                releaseSurface();
                releaseEglContext();
            }
        }
    }

    /**
     * onWindowResize uses this to decide whether waiting for a frame at the new size can succeed.
     */
    public boolean readyToDraw() {
        return (this.hasEglContext)
                && (this.hasSurface)
                && (canDraw());
    }

    /**
     * renderMode 1 draws on every pass; mode 0 draws only while requestRender is set.
     */
    private boolean canDraw() {
        return (!this.paused)
                && (this.running)
                && (this.width > 0)
                && (this.height > 0)
                && ((this.requestRender) || (this.renderMode == 1));
    }

    public void setRenderMode(int renderMode) {
        // Only modes 0 and 1 pass; e.g. 2 throws before any state changes.
        if ((renderMode < 0) || (renderMode > 1)) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (GLView.sGLThreadManager) {
            this.renderMode = renderMode;
            GLView.sGLThreadManager.notifyAll();
        }
    }

    public int getRenderMode() {
        synchronized (GLView.sGLThreadManager) {
            return this.renderMode;
        }
    }

    /**
     * Does not wait; the loop consumes the flag on its next drawing pass.
     */
    public void requestRender() {
        synchronized (GLView.sGLThreadManager) {
            this.requestRender = true;
            GLView.sGLThreadManager.notifyAll();
        }
    }

    public void onPause() {
        synchronized (GLView.sGLThreadManager) {
            this.running = true;
            GLView.sGLThreadManager.notifyAll();
            while ((this.rendering) && (!this.finished)) {
                try {
                    GLView.sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
    }

    public void onResume() {
        synchronized (GLView.sGLThreadManager) {
            this.running = false;
            GLView.sGLThreadManager.notifyAll();
            while ((!this.rendering) && (!this.finished)) {
                try {
                    GLView.sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
    }

    /**
     * Blocks until the loop has copied pauseRequested into paused or the thread has finished. An
     * interrupt is re-asserted and the wait continues.
     */
    public void requestPauseAndWait() {
        synchronized (GLView.sGLThreadManager) {
            this.pauseRequested = true;
            GLView.sGLThreadManager.notifyAll();
            while ((!this.finished) && (!this.paused)) {
                try {
                    GLView.sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
    }

    /**
     * Also forces a frame and clears sizeReported. The caller returns once the thread is unpaused,
     * has reported a drawn size, or has finished.
     */
    public void requestResumeAndWait() {
        synchronized (GLView.sGLThreadManager) {
            this.pauseRequested = false;
            this.requestRender = true;
            this.sizeReported = false;
            GLView.sGLThreadManager.notifyAll();
            while ((!this.finished) && (this.paused) && (!this.sizeReported)) {
                try {
                    GLView.sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
    }

    /**
     * The loop sees exitRequested at the top of its next locked pass and returns, and this caller
     * waits until finished is set.
     */
    public void requestExitAndWait() {
        synchronized (GLView.sGLThreadManager) {
            exitRequested = true;
            GLView.sGLThreadManager.notifyAll();
            while (!this.finished) {
                try {
                    GLView.sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
    }

    public void requestReleaseSurface() {
        this.releaseRequested = true;
        GLView.sGLThreadManager.notifyAll();
    }

    /**
     * Records the new size and waits for a frame at that size, but only while the view's thread
     * reports readyToDraw, so a paused or surfaceless thread does not block the caller.
     */
    public void onWindowResize(int w, int h) {
        synchronized (GLView.sGLThreadManager) {
            this.width = w;
            this.height = h;
            this.view.mSizeChanged = true;
            this.requestRender = true;
            this.sizeReported = false;
            GLView.sGLThreadManager.notifyAll();
            while ((!this.finished)
                    && (!this.paused)
                    && (!this.sizeReported)
                    && (this.view.mGLThread != null)
                    && (this.view.mGLThread.readyToDraw())) {
                try {
                    GLView.sGLThreadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
    }

    /**
     * Events run in the order queued, one per pass on the render thread; null is rejected before
     * the lock is taken.
     */
    public void queueEvent(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("r must not be null");
        }
        synchronized (GLView.sGLThreadManager) {
            this.eventQueue.add(r);
            GLView.sGLThreadManager.notifyAll();
        }
    }

    private ArrayList<Runnable> eventQueue = new ArrayList();
    private boolean exitRequested;
    boolean finished;
    private boolean sizeReported;
    private EglHelper eglHelper;
    private boolean hasEglContext;
    private boolean hasSurface;
    private int height = 0;
    private boolean paused;
    private boolean pauseRequested;
    private boolean rendering;
    private GLSurfaceView.Renderer renderer;
    private int width = 0;
    private boolean releaseRequested;
    /**
     * Starts at 1 in the constructor, so frames are drawn continuously until setRenderMode(0).
     */
    private int renderMode;
    private boolean requestRender;
    private boolean running;
    final GLView view;

    GLThread(GLView view, GLSurfaceView.Renderer renderer) {
        super();
        this.renderMode = 1;
        // Starting true means the first frame is drawn as soon as a surface exists, even in mode
        // 0.
        this.requestRender = true;
        this.releaseRequested = false;
        this.view = view;
        this.renderer = renderer;
    }

}
