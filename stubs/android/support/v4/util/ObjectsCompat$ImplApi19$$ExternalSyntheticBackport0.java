// Stand-in for the desugaring class that the Android build tools generate: the backport of
// Throwable.addSuppressed.
package android.support.v4.util;

public final class ObjectsCompat$ImplApi19$$ExternalSyntheticBackport0
{
    public static void m(Throwable throwable, Throwable suppressed)
    {
        throwable.addSuppressed(suppressed);
    }
}
