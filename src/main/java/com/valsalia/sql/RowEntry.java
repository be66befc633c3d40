package com.valsalia.sql;

public class RowEntry {
}
