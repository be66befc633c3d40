package com.valsalia.global;

public class Constants {
}
