package com.valsalia.global;

public class ConnectionConfig {
}
