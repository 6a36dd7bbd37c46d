package com.google.android.gms.internal.gcm;

import android.support.v4.util.ObjectsCompat$ImplApi19$$ExternalSyntheticBackport0;

final class zzk extends zzg {
  /**
   * The second throwable is recorded as suppressed by the first, so argument order matters.
   */
  @Override
  public final void zzd(Throwable throwable, Throwable thrown) {
     // Desugared backport of Throwable.addSuppressed
     ObjectsCompat$ImplApi19$$ExternalSyntheticBackport0.m(throwable, thrown);
  }
}
