package com.valsalia.global;

public class IntArray {
}
