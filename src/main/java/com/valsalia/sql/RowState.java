package com.valsalia.sql;

public class RowState {
}
