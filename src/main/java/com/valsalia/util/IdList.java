package com.valsalia.util;

public class IdList {
}
