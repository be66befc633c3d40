package com.valsalia.global;

public class TaskTimer {
}
