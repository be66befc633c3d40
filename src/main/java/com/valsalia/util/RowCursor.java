package com.valsalia.util;

public interface RowCursor {
}
