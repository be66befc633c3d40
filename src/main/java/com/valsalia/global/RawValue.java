package com.valsalia.global;

public interface RawValue {
}
