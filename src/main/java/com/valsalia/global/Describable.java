package com.valsalia.global;

public interface Describable {
}
