/*
 * Hands results from Java code back to native callbacks identified by an int handle. Every
 * runCallback overload captures the handle and its arguments in a Runnable and posts it with
 * SQActivity.safePostToGLThread. When the Runnable runs, it calls the nativeRunCallback overload
 * with the same parameter types, so the native side receives the values on the GL thread rather
 * than on the caller's thread. dropCallback posts nativeDropCallback for a handle in the same way.
 * The native call happens only when the posted Runnable runs, not inside runCallback itself.
 */
package llc.profigames.framework.utils;

import llc.profigames.framework.SQActivity;

@SuppressWarnings("unused")
public final class CallbackProxy
{
    /**
     * Java picks the overload from the static argument types: runCallback(id, 5) takes the int
     * form, runCallback(id, true) the boolean form, and runCallback(id, "a", 5) the String-and-int
     * form.
     */
    public static void runCallback(final int callbackPtr)
    {
        // The parameters are final so that the anonymous Runnable can capture them; their values
        // are fixed at the moment of posting.
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final boolean arg1)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final int arg1)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1);
            }
        });
    }

    /**
     * The two ints reach the native side in the order given, as result1 then result2.
     */
    public static void runCallback(final int callbackPtr, final int arg1, final int arg2)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1, arg2);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final String arg1)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final String arg1, final int arg2)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1, arg2);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final String arg1, final String arg2)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1, arg2);
            }
        });
    }

    /**
     * This overload and the next differ only in the type of the third argument, int or boolean,
     * and map to separate native methods.
     */
    public static void runCallback(final int callbackPtr, final String arg1, final String arg2, final int arg3)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1, arg2, arg3);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final String arg1, final String arg2, final boolean arg3)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1, arg2, arg3);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final String arg1, final String arg2, final int arg3, final boolean arg4)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1, arg2, arg3, arg4);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final String arg1, final String arg2, final boolean arg3, final boolean arg4)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1, arg2, arg3, arg4);
            }
        });
    }

    /**
     * Only the array reference is captured, so changes made to its elements before the Runnable
     * runs reach the native side.
     */
    public static void runCallback(final int callbackPtr, final String[] arg1)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1);
            }
        });
    }

    public static void runCallback(final int callbackPtr, final String arg1, final String arg2, final String arg3, final int arg4)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeRunCallback(callbackPtr, arg1, arg2, arg3, arg4);
            }
        });
    }

    /**
     * Posted through the same call as the runCallback overloads, carrying nothing but the handle.
     */
    public static void dropCallback(final int callbackPtr)
    {
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeDropCallback(callbackPtr);
            }
        });
    }

    /**
     * Each native method here matches exactly one public runCallback overload by parameter types,
     * so adding an overload on one side needs its counterpart on the other.
     */
    private static native void nativeRunCallback(int callbackPtr);
    private static native void nativeRunCallback(int callbackPtr, boolean result);
    private static native void nativeRunCallback(int callbackPtr, int result);
    private static native void nativeRunCallback(int callbackPtr, int result1, int result2);
    private static native void nativeRunCallback(int callbackPtr, String result);
    private static native void nativeRunCallback(int callbackPtr, String result, int result2);
    private static native void nativeRunCallback(int callbackPtr, String result1, String result2);
    private static native void nativeRunCallback(int callbackPtr, String result1, String result2, boolean result3);
    private static native void nativeRunCallback(int callbackPtr, String result1, String result2, int result3);
    private static native void nativeRunCallback(int callbackPtr, String result1, String result2, int result3, boolean result4);
    private static native void nativeRunCallback(int callbackPtr, String result1, String result2, boolean result3, boolean result4);
    private static native void nativeRunCallback(int callbackPtr, String[] results);
    private static native void nativeRunCallback(int callbackPtr, String result1, String result2, String result3, int result4);
    private static native void nativeDropCallback(int callbackPtr);
}
