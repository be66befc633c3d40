package com.valsalia.sql;

public class KeyEntry {
}
