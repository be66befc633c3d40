package com.valsalia.xml;

import com.valsalia.global.CacheMap;

/**
 * Links each scope to its parent and to the root of its chain; a scope built with a null parent is
 * its own root. Each scope gets its own fresh CacheMap.
 */
class Scope {
    private Scope root;

    protected Scope getRoot() {
        return this.root;
    }

    private Scope parent;
    private CacheMap table;

    protected Scope(Scope parent) {
        super();
        if (parent == null) {
            this.root = this;
        } else {
            this.parent = parent;
            this.root = parent.root;
        }
        this.table = new CacheMap();
    }

    protected void declare(String name, Object value, boolean constant,
                           Object clearCallBack) {

    }

    protected Object lookup(String name) throws XmlException {

        return null;
    }
}
