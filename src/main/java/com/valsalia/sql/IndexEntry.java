package com.valsalia.sql;

public class IndexEntry {
}
