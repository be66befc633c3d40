package com.valsalia.global;

public class FloatNumber {
}
