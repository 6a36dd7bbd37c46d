package llc.profigames.framework.graphics;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import llc.profigames.framework.utils.LOG;

/**
 * EGL part of SQGLSurfaceView, called on the GL thread only. The OpenGL ES 2 context outlives the
 * window surface, so a surface that comes back keeps the engine's renderer. Null stands for none:
 * EGL itself is first touched when a surface is created.
 */
class EglHelper {
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	private EGL10 m_egl = null;
	private EGLDisplay m_display = null;
	private EGLConfig m_config = null;
	private EGLContext m_context = null;
	private EGLSurface m_surface = null;

	/**
	 * Returns true when a new context was made, so the engine must make its renderer.
	 */
	public boolean create(SurfaceHolder holder) {
		boolean new_context = false;
		if ( m_context == null ) {
			m_egl = (EGL10) EGLContext.getEGL();
			m_display = m_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			m_egl.eglInitialize(m_display, new int[2]);
			int[] attribs = {
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_DEPTH_SIZE, 16,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] num_configs = new int[1];
			m_egl.eglChooseConfig(m_display, attribs, configs, 1, num_configs);
			LOG.CHECK(num_configs[0] > 0, "Ошибка: нет подходящей конфигурации EGL");
			m_config = configs[0];
			int[] context_attribs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			m_context = m_egl.eglCreateContext(m_display, m_config, EGL10.EGL_NO_CONTEXT, context_attribs);
			LOG.CHECK(m_context != EGL10.EGL_NO_CONTEXT, "Ошибка eglCreateContext: " + m_egl.eglGetError());
			new_context = true;
		}
		destroySurface();
		m_surface = m_egl.eglCreateWindowSurface(m_display, m_config, holder, null);
		if ( !m_egl.eglMakeCurrent(m_display, m_surface, m_surface, m_context) ) {
			LOG.ERROR("Ошибка eglMakeCurrent: " + m_egl.eglGetError());
		}
		return new_context;
	}

	/**
	 * Drops the surface, and with full the context too. Returns true when a context went, so the
	 * engine must drop its renderer.
	 */
	public boolean destroy(boolean full) {
		destroySurface();
		if ( !full || m_context == null ) {
			return false;
		}
		m_egl.eglDestroyContext(m_display, m_context);
		m_egl.eglTerminate(m_display);
		m_context = null;
		m_display = null;
		return true;
	}

	public boolean swapbuffers() {
		return m_egl.eglSwapBuffers(m_display, m_surface);
	}

	private void destroySurface() {
		if ( m_surface == null ) {
			return;
		}
		m_egl.eglMakeCurrent(m_display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		m_egl.eglDestroySurface(m_display, m_surface);
		m_surface = null;
	}
}
