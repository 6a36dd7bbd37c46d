// Stand-in for a Play-services base class, which the first commit's zzp extends.
package com.google.android.gms.internal.stable;

abstract class zzl {
    public abstract void zza(Throwable throwable, Throwable thrown);
}
