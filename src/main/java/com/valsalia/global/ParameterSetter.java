package com.valsalia.global;

public class ParameterSetter {
}
