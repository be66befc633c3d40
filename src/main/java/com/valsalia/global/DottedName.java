package com.valsalia.global;

public class DottedName {
}
