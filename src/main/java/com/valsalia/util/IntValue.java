package com.valsalia.util;

public class IntValue {
}
