package com.valsalia.global;

public class Mutex {
}
