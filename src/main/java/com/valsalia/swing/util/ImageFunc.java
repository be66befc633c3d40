package com.valsalia.swing.util;

public class ImageFunc {
}
