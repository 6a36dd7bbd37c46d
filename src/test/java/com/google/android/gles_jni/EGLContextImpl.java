package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Test stand-in for the device's EGL context, which EGL10's constants build: it has no GL, where the
 * real one loads native GL.
 */
public class EGLContextImpl extends EGLContext
{
    public EGLContextImpl(long context)
    {
    }

    @Override
    public GL getGL()
    {
        return null;
    }
}
