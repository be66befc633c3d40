package com.valsalia.sql;

public class RowSource {
}
