package com.valsalia.sql.common;

public class CursorResult {
}
