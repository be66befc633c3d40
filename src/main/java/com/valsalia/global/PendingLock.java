package com.valsalia.global;

public class PendingLock {
}
