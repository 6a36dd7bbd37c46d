/*
 * Attaches the second throwable to the first as a suppressed exception.
 */
package com.google.android.gms.internal.gcm;

final class zzk extends zzg {
  @Override
  public final void zzd(Throwable throwable, Throwable thrown) {
     throwable.addSuppressed(thrown);
  }
}
