package com.valsalia.global;

public interface Sized {
}
