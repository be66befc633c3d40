package com.valsalia.sql;

public class StatementData {
}
