package com.valsalia.sql;

public class IndexedStatement {
}
