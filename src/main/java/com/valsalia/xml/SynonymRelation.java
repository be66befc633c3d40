/*
 * Checks and stores a named relation. relationship may be null or "synonyms", and anything else
 * throws app:XQE0002. Any non-null level always throws, so the constructor never sets levels.
 */
package com.valsalia.xml;

public class SynonymRelation {
	protected String name;
	protected String relationship;
	protected LevelInfo levels;

	public SynonymRelation(String name, String relationship, LevelInfo level)
			throws XmlException {
		this.name = name;
		if (relationship != null) {
			if (!relationship.equals("synonyms")) {
				throw new XmlException(2, "app:XQE0002",
						"Relationship \"" + relationship + "\""
								+ " doesn't be supported");
			}
			this.relationship = relationship;
		}
		if (level != null) {
			throw new XmlException(2, "app:XQE0002",
					"levels doesn't be supported");
		}
	}

}
