/*
 * Hosts a dedicated "GLThread" that runs all EGL and native renderer work, while the UI thread
 * only wraps its callbacks as Runnables and queues them. Surface lifecycle, resize, touch and key
 * events go into m_deferred_calls. The thread drains that queue, then runs a tick about 60 times
 * per second and draws a frame only while resumed. syncQueueEvent blocks the caller until its
 * Runnable has run on the GL thread. The view also supplies an SQInputConnection for soft-keyboard
 * text and keeps the system bars hidden in immersive mode.
 */
package llc.profigames.framework.graphics;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import llc.profigames.framework.SQActivity;
import llc.profigames.framework.utils.LOG;

public class SQGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback, View.OnSystemUiVisibilityChangeListener {
	private static final int GL_ES_VERSION = 2;
	/**
	 * Serves as both flag and lock: the GL thread draws while holding this monitor, so onPause
	 * waits until any frame in progress has finished.
	 */
	private static class BooleanWrapper {
		public volatile boolean is = false;
	};
	private BooleanWrapper m_resumed = new BooleanWrapper();

	Thread m_gl_thread = null;
	/**
	 * Set to false only by the Runnable queued in onDestroy, which ends the GL loop; after that
	 * queueEvent and syncQueueEvent silently drop work.
	 */
	boolean m_thread_alive = true;
	LinkedList<Runnable> m_deferred_calls = new LinkedList<Runnable>();
	private static long BILLION = 1000000000l;
	private static long MILLION = 1000000l;
	/**
	 * 1000000000 / 60 = 16666666 ns, roughly 60 ticks per second.
	 */
	private static long TICK_INTERVAL_NSEC = BILLION / 60;
	long m_last_tick_time = 0;
	EglHelper m_egl_helper = new EglHelper();
	/**
	 * True between a successful initGL and the next destroyGL; while false the GL thread sleeps
	 * until an event arrives instead of ticking.
	 */
	private volatile boolean m_gl_alive = false;

	public SQGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		setKeepScreenOn(true);

		getHolder().addCallback(this);

		// Immersive mode is enabled only when the framework resource exists and is true; if the
		// identifier lookup returns 0, the flag stays false.
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ) {
			int id = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
			if ( id != 0 ) {
				try {
					m_immersive_mode_available = getResources().getBoolean(id);
				} catch ( Resources.NotFoundException e ) {}
			}
		}
		if ( m_immersive_mode_available ) {
			hideSystemPanels();
			setOnSystemUiVisibilityChangeListener(this);
		}

		m_gl_thread = new Thread(
				new Runnable() {
					@Override
					public void run() {
						gl_thread_body();						
					}
				});
		m_gl_thread.setName("GLThread");
		m_gl_thread.start();
	}

	/**
	 * Non-blocking: notifyAll wakes the GL thread if it is waiting on the queue.
	 */
	public void queueEvent(Runnable r) {
		if ( !m_thread_alive )
			return;
		synchronized ( m_deferred_calls ) {
			m_deferred_calls.add(r);
			try {
				m_deferred_calls.notifyAll();
			} catch ( IllegalMonitorStateException e ) {}
		}
	}

	/**
	 * The caller takes obj's lock before queueing, so the GL thread's notify cannot fire before
	 * wait() releases the lock. This must not be called on the GL thread itself, or it waits
	 * forever. An interrupt returns early, possibly before r has run.
	 */
	public void syncQueueEvent(final Runnable r) {
		if ( !m_thread_alive ) {
			return;
		}
		final Object obj = new Object();
		synchronized ( obj ) {
			queueEvent(
					new Runnable() {
						@Override
						public void run() {
							r.run();
							synchronized ( obj ) {
								obj.notify();
							}
						}
					});
			try {
				obj.wait();
			} catch ( InterruptedException e ) {}
		}
	}

	public void onResume() {
		synchronized  ( m_resumed ) {
			m_resumed.is = true;
		}		
	}

	public void onPause() {
		synchronized  ( m_resumed ) {
			m_resumed.is = false;
		}		
	}

	/**
	 * Tears down EGL fully and stops the loop in a single GL-thread step, then join waits for
	 * gl_thread_body to return.
	 */
	public void onDestroy() {
		LOG.CHECK(m_thread_alive, "Ошибка: m_thread_alive==false");
		syncQueueEvent(new Runnable() {
			@Override
			public void run() {
				destroyGL(true);
				m_thread_alive = false;
			}
		});
		try {
			m_gl_thread.join();
		} catch ( InterruptedException e ) {}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only events whose action index is 0 are forwarded, so getAction carries no pointer-index
		// bits and the first pointer's coordinates are used; every event is consumed.
		if ( event.getActionIndex() == 0 ) {
			final int action = event.getAction();
			final float x = event.getX(0), y = event.getY(0);
			queueEvent(
					new Runnable() {
						@Override
						public void run() {
							nativeOnTouchEvent(action, x, y);
						}
					});
		}
		return true;	
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if ( SQActivity.getInstance() == null ||
				!m_thread_alive )
			return super.onKeyDown(keyCode, event);
		// A one-element array lets the Runnable hand back its result; reading it is valid because
		// syncQueueEvent returns only after the Runnable ran.
		final boolean ret[] = new boolean[] { false };
		syncQueueEvent(
				new Runnable() {
					@Override
					public void run() {
						ret[0] = nativeOnKeyDown(keyCode);
					}
				});

		return ret[0];
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// Synchronous, so EGL setup on the surface completes before the callback returns.
		syncQueueEvent(new Runnable() {
			@Override
			public void run() {
				initGL(holder);
			}
		});
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		LOG.CHECK(m_thread_alive, "Ошибка: surfaceDestroyed, m_gl_thread_alive == false");
		// Synchronous so EGL lets go of the surface before the holder considers it destroyed;
		// partial destroy keeps what destroy(false) retains.
		syncQueueEvent(new Runnable() {
			@Override
			public void run() {
				destroyGL(false);
			}
		});
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, int format,
			final int width, final int height) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				resizeGL(width, height);
			}
		});
	}

	/**
	 * The queue is copied out under the lock and run outside it, so the UI thread can keep
	 * enqueueing while the Runnables execute.
	 */
	private void gl_thread_body() {
		LinkedList<Runnable> my_deferred_calls = new LinkedList<Runnable>();
		while ( m_thread_alive ) {
			// Time left until the next tick, clamped to 0 when overdue.
			long tick_wait_time = Math.max(m_last_tick_time + TICK_INTERVAL_NSEC - System.nanoTime(), 0);
			synchronized ( m_deferred_calls ) {
				if ( m_deferred_calls.isEmpty() ) {
					if ( m_gl_alive ) {
						if ( tick_wait_time > 0 ) {
							try {
								// Splits nanoseconds into millis and nanos, e.g. 10500000 ns
								// becomes wait(10, 500000).
								m_deferred_calls.wait( tick_wait_time / MILLION, (int)(tick_wait_time % MILLION) );
							} catch ( InterruptedException e ) {}
						}
					} else {
						try {
							m_deferred_calls.wait();
						} catch ( InterruptedException e ) {}
					}
				}
				my_deferred_calls.addAll(m_deferred_calls);
				m_deferred_calls.clear();
			}
			for ( Runnable r : my_deferred_calls ) {
				r.run();
			}
			my_deferred_calls.clear();
			if ( m_gl_alive ) {
				long current_time = System.nanoTime();
				// An early wake-up caused by a queued event skips the tick, so ticks stay at least
				// one interval apart.
				if ( current_time - m_last_tick_time >= TICK_INTERVAL_NSEC ) {
					m_last_tick_time = current_time;
					nativeOnTick();
					synchronized  ( m_resumed ) {
						if ( m_resumed.is ) {
							if ( nativeIsValid() ) {
								nativeOnDrawFrame();
								// A failed swap tears EGL down fully; m_gl_alive becomes false and
								// the loop then blocks until a new initGL.
								if ( !m_egl_helper.swapbuffers() ) {
									destroyGL(true);
								}
							}
						}
					}
				}
			}
		}
	}

	private void initGL(SurfaceHolder holder) {
		// With an invalid surface m_gl_alive stays false, so the thread keeps waiting for events
		// only.
		if ( !holder.getSurface().isValid() ) {
			LOG.ERROR("Ошибка: поверхность невалидна! Не создаём рендерер.");
		} else {
			if ( m_egl_helper.create(holder) ) {
				nativeCreateRenderer();
			}
			m_gl_alive = true;
		}
	}

	private void destroyGL(boolean full_destroy) {
		m_gl_alive = false;
		// full_destroy is true from onDestroy and after a failed swap, and false from
		// surfaceDestroyed; the native renderer is destroyed only when the helper reports true.
		if ( m_egl_helper.destroy(full_destroy) ) {
			nativeDestroyRenderer();
		}
	}

	private void resizeGL(int width, int height) {
		SQActivity activity = SQActivity.getInstance();
		boolean is_large_screen = false;
		if ( activity != null ) {
			Configuration conf = activity.getResources().getConfiguration();
			// Masks the size bits of screenLayout; LARGE and XLARGE both count as large.
			is_large_screen = (conf.screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK)
					>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}
		nativeOnSurfaceChanged(width, height, is_large_screen );
	}

	private String m_initial_input_text = "";
	/**
	 * Stored for future connections and pushed into every existing connection that has not been
	 * garbage-collected.
	 */
	public void setInitialInputText(String text) {
		m_initial_input_text = text;
		for ( WeakReference<SQInputConnection> con : m_input_connections ) {
			SQInputConnection ptr = con.get();
			if ( ptr != null ) {
				ptr.setText(m_initial_input_text);
			}
		}
	}

	/**
	 * Weak references let connections dropped by the IME be collected; cleared entries are
	 * skipped, not removed.
	 */
	private ArrayList<WeakReference<SQInputConnection>> m_input_connections = new ArrayList<WeakReference<SQInputConnection>>();
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// отключим режим полноэкранного ввода.
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
		// Plain text input with a Done action; IME_FLAG_NO_EXTRACT_UI keeps the keyboard from
		// taking over the screen.
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
		SQInputConnection con = new SQInputConnection(this);
		con.setText(m_initial_input_text);
		m_input_connections.add(new WeakReference<SQInputConnection>(con));
		return con;
	}

	boolean m_has_system_ui_listener = false;
	/**
	 * Only the first registration reaches the framework; any later call is logged and ignored.
	 */
	public void setOnSystemUiVisibilityChangeListener(View.OnSystemUiVisibilityChangeListener l) {
		if ( m_has_system_ui_listener ) {
			LOG.ERROR("Попытка повторной инициализации обработчика OnSystemUiVisibilityChangeListener !");
		} else {
			m_has_system_ui_listener = true;
			super.setOnSystemUiVisibilityChangeListener(l);
		}
	}

	private boolean m_immersive_mode_available = false;
	private boolean m_has_focus = false;

	// панели показаны: через 2 секунды вернём полноэкранный режим
	private Runnable m_hide_system_panels_runnable = new Runnable() {
		@Override
		public void run() {
			// Re-hides only while the window has focus, e.g. not while a dialog is on top.
			if ( m_has_focus ) {
				hideSystemPanels();		
			}
		}
	};

	@Override
	public void onSystemUiVisibilityChange(int visibility) {		
		// Dropping the pending hide first restarts the delay, so at most one hide is scheduled.
		removeCallbacks(m_hide_system_panels_runnable);
		if ( (visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) == 0 ) {
			postDelayed(m_hide_system_panels_runnable, 2000);
		}
	}

	private void hideSystemPanels() {
		if ( !m_immersive_mode_available )
			return;

		setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		m_has_focus = hasFocus;
		// Regaining window focus hides the bars again, since they may have been shown while focus
		// was elsewhere.
		if ( hasFocus )
			hideSystemPanels();
	}

	/**
	 * Every native entry point is called from a Runnable or loop body running on the GL thread.
	 */
	private static native void nativeOnTouchEvent(int action, float x, float y);
	private static native void nativeOnSurfaceChanged(int width, int height, boolean is_large_screen );
	private static native void nativeOnDrawFrame();
	private static native boolean nativeOnKeyDown(int keyCode);
	private static native void nativeCreateRenderer();
	private static native void nativeDestroyRenderer();
	private static native void nativeOnTick();
	private static native boolean nativeIsValid();
}
