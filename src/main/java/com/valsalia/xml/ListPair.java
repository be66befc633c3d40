/*
 * Pairs two ObjectList references in package-visible fields, which the constructor assigns
 * directly.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;

public class ListPair {
    ObjectList first;
    ObjectList second;

    public ListPair(ObjectList first, ObjectList second) {
        this.first = first;
        this.second = second;
    }

}
