package com.valsalia.sql;

public class ParsedStatement {
}
