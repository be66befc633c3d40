package com.valsalia.sql;

public class ListRowSource {
}
