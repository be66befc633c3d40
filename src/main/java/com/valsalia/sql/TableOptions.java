package com.valsalia.sql;

/**
 * Table options of a connection, handed to each table it opens.
 */
public class TableOptions {
}
