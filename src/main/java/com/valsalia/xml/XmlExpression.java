package com.valsalia.xml;

/**
 * An expression node built by the XPath and XQuery parsers: it maps an element or attribute to
 * the value of the expression for it, and to whether the node passes the expression as a test.
 */
public abstract class XmlExpression implements ValueMapper {
}
