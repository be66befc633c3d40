package com.valsalia.sql;

public class IndexCandidate {
}
