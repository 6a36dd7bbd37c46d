package com.google.android.gms.internal.stable;

import android.support.v4.util.ObjectsCompat$ImplApi19$$ExternalSyntheticBackport0;

final class zzp extends zzl {
  /**
   * Argument order matters: the first throwable keeps the second as a suppressed exception.
   */
  @Override
  public final void zza(Throwable throwable, Throwable thrown) {
     // Desugared backport of Throwable.addSuppressed
     ObjectsCompat$ImplApi19$$ExternalSyntheticBackport0.m(throwable, thrown);
  }
}
