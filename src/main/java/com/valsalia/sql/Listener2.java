package com.valsalia.sql;

public class Listener2 {
}
