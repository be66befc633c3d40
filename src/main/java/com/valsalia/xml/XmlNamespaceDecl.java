/*
 * Mutable holder for a namespace prefix and URI, both null until a caller assigns them.
 */
package com.valsalia.xml;

public class XmlNamespaceDecl {
    public String prefix = null;
    public String uri = null;
}
