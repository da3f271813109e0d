/*
 * Asks EGL for exactly one config with 8 bits per channel, alpha included, that can render OpenGL
 * ES 2.0.
 */
package com.dorsanex.coloring2;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGBA 8888 config for an OpenGL ES 2.0 context.
 */
class ColorConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * This is the EGL 1.4 renderable-type bit for ES 2.0, which EGL10 does not define.
	 */
	private static final int EGL_OPENGL_ES2_BIT = 4;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attribs = {
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		// If EGL fails or finds no match, this throws, so the surface is never created with some
		// other config.
		if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
			throw new IllegalArgumentException("No RGBA config");
		}
		return configs[0];
	}
}
