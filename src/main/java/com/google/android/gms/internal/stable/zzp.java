/*
 * Records the second throwable as a suppressed exception on the first.
 */
package com.google.android.gms.internal.stable;

final class zzp extends zzl {
  @Override
  public final void zza(Throwable throwable, Throwable thrown) {
     throwable.addSuppressed(thrown);
  }
}
