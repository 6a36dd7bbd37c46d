/*
 * Tests the GL view: touch, key and size events reaching the engine on the GL thread, and the EGL
 * context's life across lost surfaces and failed swaps. startWithEgl sets EGLContext.egl to a
 * proxy EGL10 that records each call into Engine's calls, beside the engine calls recorded by GL's
 * shadows. It also makes a SurfaceHolder whose only answer is a real Surface. Tests call the
 * view's surface callbacks themselves and use tick to let frames run.
 */
package llc.profigames.framework.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

import llc.profigames.Engine;

/**
 * Job 4 on the test's EGL stand-in (src/test/java/javax/microedition/khronos/egl): each EGL call is
 * recorded beside the engine's.
 */
@Config(shadows = DrawingTest.GL.class)
public class DrawingTest extends Engine
{
    /**
     * key_answer is what the engine's key handler returns; swap is what eglSwapBuffers returns, so
     * a test can make a swap fail.
     */
    static boolean key_answer, swap;
    SQGLSurfaceView view;
    SurfaceHolder holder;

    @Before
    public void startWithEgl()
    {
        key_answer = false;
        swap = true;
        // create builds a message that calls eglGetError for every context it makes, so that call
        // answers success and is kept out of calls.
        EGLContext.egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("eglGetError"))
                return EGL10.EGL_SUCCESS;
            // eglCreateContext is recorded with its attribute list, so the test can see the ES 2
            // request.
            record(calls, name.equals("eglCreateContext") ? name + " " + Arrays.toString((int[]) args[3]) : name);
            switch (name)
            {
                // One config and a count of 1, so create's check on the config count passes.
                case "eglChooseConfig":
                    ((EGLConfig[]) args[2])[0] = new EGLConfig() {};
                    ((int[]) args[4])[0] = 1;
                    return true;
                // The app's class loader holds the EGL stand-in, so the test makes a context of
                // the same class as EGL10's constants.
                case "eglCreateContext": return EGL10.EGL_NO_CONTEXT.getClass().getConstructor(long.class).newInstance(1L);
                case "eglCreateWindowSurface": return new EGLSurface() {};
                case "eglSwapBuffers": return swap;
            }
            // Any other call reports success if it returns a boolean, and null otherwise.
            return method.getReturnType() == boolean.class ? true : null;
        });
        Surface surface = new Surface(new SurfaceTexture(false));
        // Only getSurface answers; every other SurfaceHolder method gives null.
        holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
        launch();
        // The GL view is the first child of the content view.
        view = (SQGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Lets a tick fall due, then lets the GL thread run it: the second call returns only after the
     * loop pass that ran the first, tick included.
     */
    private void tick()
    {
        calls.clear();
        ShadowSystemClock.advanceBy(Duration.ofMillis(17));
        activity.postToGLThreadSync(() -> {});
        activity.postToGLThreadSync(() -> {});
    }

    private long count(String call)
    {
        return calls.stream().filter(call::equals).count();
    }

    @Test
    public void touchKeysAndTheSurfaceSizeReachTheEngineOnTheGlThread()
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        // The second finger's down event reaches no engine call: the list below expects only the
        // first finger's down and the up.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50f, 60f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30f, 40f, 0));
        // 800 by 480 is reported with large set to false.
        view.surfaceChanged(holder, 0, 800, 480);
        drain();
        assertEquals(Arrays.asList("nativeOnTouchEvent 0 10.0 20.0", "nativeOnTouchEvent 1 30.0 40.0", "nativeOnSurfaceChanged 800 480 false"),
                calls.subList(calls.indexOf("nativeOnTouchEvent 0 10.0 20.0"), calls.size()));
        assertEquals("GLThread", threads.get("nativeOnTouchEvent 1 30.0 40.0"));

        // dispatchKeyEvent returns the engine's answer, false and then true, and both presses
        // reach the engine.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        key_answer = true;
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(2, count("nativeOnKeyDown " + KeyEvent.KEYCODE_A));
    }

    @Test
    public void aSurfaceMakesAnEs2ContextAndFramesTickUntilTheSurfaceGoesOrASwapFails()
    {
        calls.clear();
        view.surfaceCreated(holder);
        drain();
        // The context comes first: display, config, and an ES 2 context whose attribute list is
        // create's (0x3098 as 12440, then 2, then the list's end), followed by the window surface,
        // eglMakeCurrent, and only then the renderer.
        assertEquals(Arrays.asList("eglGetDisplay", "eglInitialize", "eglChooseConfig", "eglCreateContext [12440, 2, 12344]",
                "eglCreateWindowSurface", "eglMakeCurrent", "nativeCreateRenderer"), calls.subList(0, 7));
        assertEquals("GLThread", threads.get("nativeCreateRenderer"));

        tick();
        assertEquals(Arrays.asList("nativeOnTick", "nativeOnDrawFrame", "eglSwapBuffers"), calls);
        // While paused, ticks go on, but nothing is drawn or swapped.
        controller.pause();
        tick();
        assertEquals(1, count("nativeOnTick"));
        assertEquals(0, count("nativeOnDrawFrame"));

        // Losing the surface destroys only the surface and keeps the context.
        view.surfaceDestroyed(holder);
        assertTrue(calls.contains("eglDestroySurface"));
        assertFalse(calls.contains("eglDestroyContext"));
        tick();
        // Without a surface there are no ticks.
        assertEquals(0, count("nativeOnTick"));

        // The clock moved on without a surface, so a tick is due as soon as one comes back.
        controller.resume();
        // Makes the next swap fail.
        swap = false;
        calls.clear();
        view.surfaceCreated(holder);
        drain();
        // The kept context means neither a new display nor a new renderer.
        assertEquals(0, count("nativeCreateRenderer") + count("eglGetDisplay"));
        assertEquals(1, count("nativeOnDrawFrame"));
        // The failed swap drops the renderer and the whole EGL context, terminate included, and
        // ticks stop afterwards.
        assertEquals(1, count("nativeDestroyRenderer"));
        assertTrue(calls.contains("eglTerminate"));
        tick();
        assertEquals(0, count("nativeOnTick"));
    }

    @Implements(SQGLSurfaceView.class)
    public static class GL extends ShadowSurfaceView
    {
        @Implementation
        protected static void nativeOnTouchEvent(int action, float x, float y) { record(calls, "nativeOnTouchEvent", action, x, y); }
        @Implementation
        protected static boolean nativeOnKeyDown(int keyCode) { record(calls, "nativeOnKeyDown", keyCode); return key_answer; }
        @Implementation
        protected static void nativeOnSurfaceChanged(int width, int height, boolean large) { record(calls, "nativeOnSurfaceChanged", width, height, large); }
        @Implementation
        protected static void nativeCreateRenderer() { record(calls, "nativeCreateRenderer"); }
        @Implementation
        protected static void nativeDestroyRenderer() { record(calls, "nativeDestroyRenderer"); }
        @Implementation
        protected static void nativeOnTick() { record(calls, "nativeOnTick"); }
        @Implementation
        protected static void nativeOnDrawFrame() { record(calls, "nativeOnDrawFrame"); }
        @Implementation
        protected static boolean nativeIsValid() { return true; }
    }
}
