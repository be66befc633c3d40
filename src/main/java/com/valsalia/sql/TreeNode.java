package com.valsalia.sql;

public class TreeNode {
}
