package com.valsalia.sql;

public class ParamBatch {
}
