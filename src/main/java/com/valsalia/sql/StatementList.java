package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * What parsing one SQL text gives: its commands in order and the count of parameter markers (?)
 * they hold (for a stored view, the parameter count of the procedure it defines).
 */
public class StatementList {
	public ObjectList statements = new ObjectList(2);
	public int count;
}
