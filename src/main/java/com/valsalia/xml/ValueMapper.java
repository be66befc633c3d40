/*
 * A contract for mapping between elements and attributes: two boolean tests and two value lookups,
 * each given an active flag.
 */
package com.valsalia.xml;

public interface ValueMapper {

	public boolean mapElement(XmlAttribute mappedAttr, boolean active);

	public boolean mapAttribute(XmlElement element, boolean active);

	public Object attributeValue(XmlElement element, boolean active);

	public Object elementValue(XmlAttribute attribute, boolean active);

}
