/*
 * Pairs a StaticContext with a Scope in two plain fields.
 */
package com.valsalia.xml;

class ContentPair
{
    protected StaticContext context;
    protected Scope scope;
}
