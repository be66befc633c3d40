package com.valsalia.global;

public interface CustomSerializer {
}
