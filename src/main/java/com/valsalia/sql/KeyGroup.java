package com.valsalia.sql;

public class KeyGroup {
}
