package com.valsalia.sql;

public class ListCache {
}
