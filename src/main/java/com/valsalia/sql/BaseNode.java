package com.valsalia.sql;

public class BaseNode {
}
