package com.valsalia.sql;

public class JoinResult {
}
