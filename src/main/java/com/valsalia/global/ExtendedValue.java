package com.valsalia.global;

public abstract class ExtendedValue {
}
