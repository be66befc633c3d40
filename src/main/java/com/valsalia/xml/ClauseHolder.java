/*
 * A mutable pair of a synonym relation and an item list, both initially null.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

public class ClauseHolder {

	public SynonymRelation relation = null;
	public ObjectList items = null;

	public ClauseHolder() {
	}
}
