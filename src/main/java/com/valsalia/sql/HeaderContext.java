package com.valsalia.sql;

public class HeaderContext {
}
