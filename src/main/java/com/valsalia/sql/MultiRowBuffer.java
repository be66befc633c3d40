package com.valsalia.sql;

public class MultiRowBuffer {
}
