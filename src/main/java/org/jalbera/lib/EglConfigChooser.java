/*
 * Picks the first EGL configuration, in the order EGL returned them, whose color channels match
 * the requested sizes exactly and whose depth and stencil are at least those requested. The same
 * sizes also build the spec given to the base class, so EGL pre-filters the candidates.
 */
package org.jalbera.lib;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class EglConfigChooser extends BaseConfigChooser {

	protected int redSize;

	protected int greenSize;

	protected int blueSize;

	protected int alphaSize;

	protected int depthSize;

	protected int stencilSize;

	private int[] tmpValue = new int[1];

	final GLView view2;

	public EglConfigChooser(GLView glView, int redSize, int greenSize, int blueSize, int alphaSize,
			int depthSize, int stencilSize) {
		super(glView, new int[] { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize,
				EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, 
				EGL10.EGL_NONE });
		this.view2 = glView;
		this.redSize = redSize;
		this.greenSize = greenSize;
		this.blueSize = blueSize;
		this.alphaSize = alphaSize;
		this.depthSize = depthSize;
		this.stencilSize = stencilSize;
	}

	@Override
	public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		// Example: a request for 8,8,8,8 with depth 16 and stencil 0 accepts an RGBA8888 config
		// with depth 24 and stencil 8. It skips an RGB565 config even though its depth fits. Depth
		// and stencil are checked first, so color queries run only on configs that pass.
		for (EGLConfig config : configs) {
			int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			if ((d >= this.depthSize) && (s >= this.stencilSize)) {
				int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
				int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
				int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
				int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
				if ((r == this.redSize) && (g == this.greenSize) && (b == this.blueSize) && (a == this.alphaSize)) {
					return config;
				}
			}
		}

		return null;
	}

	@SuppressWarnings("static-access")
	private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		// tmpValue is one scratch slot reused by every query. A failed query yields defaultValue,
		// which every caller here sets to 0.
		if (egl.eglGetConfigAttrib(display, config, attribute, this.tmpValue)) {
			return this.tmpValue[0];
		}
		return defaultValue;
	}
}
