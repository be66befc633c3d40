/*
 * Declares abstract name accessors, and an equals that matches two names when their namespace and
 * local name agree, ignoring prefix and qualified name.
 */
package com.valsalia.xml;

public abstract class QualifiedName
{
    public abstract String getLocalName();
    public abstract String getQualifiedName();
    public abstract String getPrefix();
    public abstract String getNamespace();
    
    public boolean equals(Object o)
    {
        boolean result = false;

        if (o instanceof QualifiedName)
        {
            QualifiedName qn = (QualifiedName) o;

            // Both getters on this object must return non-null, or a NullPointerException is
            // thrown.
            result = getNamespace().equals(qn.getNamespace())
                && getLocalName().equals(qn.getLocalName());
        }

        return result;
    }
}
