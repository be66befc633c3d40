package com.valsalia.sql;

public class SlotStore {
}
