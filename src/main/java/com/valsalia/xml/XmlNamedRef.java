/*
 * Pairs a qualified owner name with a plain string name, both set at construction.
 */
package com.valsalia.xml;

public class XmlNamedRef {
	protected QualifiedName owner;
	protected String name;

	public XmlNamedRef(QualifiedName owner, String name) {
		this.owner = owner;
		this.name = name;
	}

}
