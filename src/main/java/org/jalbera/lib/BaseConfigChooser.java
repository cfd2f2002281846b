/*
 * Chooses an EGL configuration for a GLView. chooseConfig calls eglChooseConfig once to count the
 * configs that match configSpec and again to fetch them, then lets the subclass's selectConfig
 * pick one. A failed call, zero matches or a null pick each throws IllegalArgumentException.
 */
package org.jalbera.lib;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class BaseConfigChooser implements GLSurfaceView.EGLConfigChooser {

	protected int[] configSpec;

	final GLView view;

	public BaseConfigChooser(GLView glView, int[] configSpec) {
		this.view = glView;
		// view is assigned first because addEs2Attribute reads its client version.
		this.configSpec = addEs2Attribute(configSpec);
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		if (!egl.eglChooseConfig(display, this.configSpec, null, 0, num_config)) {
			throw new IllegalArgumentException("eglChooseConfig failed");
		}

		int numConfigs = num_config[0];
		EGLConfig config;
		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, this.configSpec, configs, numConfigs, num_config)) {
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		}

		config = selectConfig(egl, display, configs);
		if (config == null) {
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	}

	/**
	 * Expects the spec to end in EGL_NONE. Copying length-1 entries drops that terminator, then
	 * the RENDERABLE_TYPE/ES2 bit pair and a new terminator are appended, so a 13-entry spec
	 * becomes 15. Other client versions keep the array as given.
	 */
	private int[] addEs2Attribute(int[] configSpec) {
		if (this.view.mEGLContextClientVersion == 2) {
			int[] originalSpec = configSpec;
			int i = originalSpec.length;
			configSpec = new int[i + 2];
			System.arraycopy(originalSpec, 0, configSpec, 0, i - 1);

			configSpec[(i - 1)] = EGL14.EGL_RENDERABLE_TYPE;
			configSpec[i] = EGL14.EGL_OPENGL_ES2_BIT;
			configSpec[(i + 1)] = EGL10.EGL_NONE;
		}

		return configSpec;
	}

	abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);

}
