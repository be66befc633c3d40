package com.valsalia.xml;

/**
 * Declares an empty package-private class with no members.
 */
class EmptyXmlNode
{
}
