package com.valsalia.global;

/**
 * DriverRegistry's exception factories under the name some of its callers use.
 */
public final class ErrorFactory extends DriverRegistry {
   private ErrorFactory() {
   }
}
