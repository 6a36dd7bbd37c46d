package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the device's EGL: the real class loads native EGL, which Robolectric lacks.
 * getEGL hands out the EGL10 that a test sets.
 */
public abstract class EGLContext
{
    public static EGL egl;

    public static EGL getEGL()
    {
        return egl;
    }

    public abstract GL getGL();
}
