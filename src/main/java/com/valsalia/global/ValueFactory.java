package com.valsalia.global;

public class ValueFactory {
}
