package com.valsalia.global;

public class TimeoutMonitor {
}
