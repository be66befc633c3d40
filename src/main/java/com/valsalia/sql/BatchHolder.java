package com.valsalia.sql;

public class BatchHolder {
}
