package com.valsalia.sql;

public class FilteredRowSource {
}
