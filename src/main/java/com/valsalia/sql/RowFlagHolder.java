package com.valsalia.sql;

public class RowFlagHolder {
}
