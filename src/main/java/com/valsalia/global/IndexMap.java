package com.valsalia.global;

public class IndexMap {
}
