package com.valsalia.global;

/**
 * A cache entry that holds a place while its value is loaded or locked; it expires after the
 * given number of milliseconds so that a holder that died does not block others for ever.
 */
public class PendingLock {
   private final long expiry;

   public PendingLock(int timeout) {
      this.expiry = System.currentTimeMillis() + Math.max(timeout, 0);
   }

   public boolean isExpired() {
      return System.currentTimeMillis() > this.expiry;
   }
}
