package com.valsalia.sql;

public class RandomAccessChannel {
}
