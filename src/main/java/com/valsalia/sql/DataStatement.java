package com.valsalia.sql;

public class DataStatement {
}
