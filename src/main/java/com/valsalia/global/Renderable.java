package com.valsalia.global;

public interface Renderable {
}
