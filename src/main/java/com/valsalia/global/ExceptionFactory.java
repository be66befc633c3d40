package com.valsalia.global;

/**
 * DriverRegistry's exception factories under the name some of its callers use.
 */
public final class ExceptionFactory extends DriverRegistry {
   private ExceptionFactory() {
   }
}
