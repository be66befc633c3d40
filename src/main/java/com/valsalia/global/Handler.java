package com.valsalia.global;

public interface Handler {
}
