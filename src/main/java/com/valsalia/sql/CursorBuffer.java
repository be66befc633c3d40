package com.valsalia.sql;

public class CursorBuffer {
}
