package com.valsalia.global;

public interface DeferredValue {
}
