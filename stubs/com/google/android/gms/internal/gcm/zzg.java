// Stand-in for a Play-services base class, which the first commit's zzk extends.
package com.google.android.gms.internal.gcm;

abstract class zzg {
    public abstract void zzd(Throwable throwable, Throwable thrown);
}
