package com.valsalia.global;

public class OffsetMap {
}
