package com.valsalia.global;

public class ThreadPool {
}
