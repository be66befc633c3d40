package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.ObjectMap;
import com.valsalia.global.ObjectList;

/**
 * The views of one catalog (BaseConnection.getViewCache): the view file and when it was last
 * read, the CREATE VIEW text of each persistent view (a dropped one leaves a null slot), the
 * position of each view's qualified name in that list, and the temporary views of the connection
 * by qualified name.
 */
class ViewCache {
	AbstractFile file;

	long lastModified;

	ObjectList definitions = new ObjectList();

	ChangeTracker nameIndex = new ChangeTracker(10, true);

	ObjectMap temporaryViews = new ObjectMap();
}
