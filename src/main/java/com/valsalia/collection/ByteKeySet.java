package com.valsalia.collection;

public class ByteKeySet {
}
