package com.valsalia.global;

/**
 * An object to synchronize on.
 */
public class Mutex {
}
