package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * What parsing one SQL text gives: its commands in order, the count of parameter markers (?)
 * they hold, and the kind of routine body when the text defines one (0 for plain statements).
 */
public class StatementList {
	public ObjectList statements = new ObjectList(2);
	public int count;
	public int kind;
}
