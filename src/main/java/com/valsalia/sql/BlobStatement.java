package com.valsalia.sql;

public class BlobStatement {
}
