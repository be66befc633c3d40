package com.valsalia.global;

public interface KeyedComparator {
}
