package com.valsalia.sql;

public class Operation {
}
