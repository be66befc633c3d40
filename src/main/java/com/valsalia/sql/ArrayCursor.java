package com.valsalia.sql;

public class ArrayCursor {
}
