package com.valsalia.sql;

public class CursorState2 {
}
