package com.valsalia.sql;

public class AbstractIndex {
}
