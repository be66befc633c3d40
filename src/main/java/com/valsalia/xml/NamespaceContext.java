/*
 * Resolves element and attribute names against namespace bindings that open and close with nested
 * scopes. Prefixed bindings sit in the parallel prefixes and uris arrays, used as a stack, with
 * scopeSize counting the current scope's entries and sizeStack saving the outer counts. The
 * default namespace is tracked separately through defaultUri, its stack and the depth counters.
 * Callers pair pushScope with popScope and call declarePrefix between them.
 */
package com.valsalia.xml;

import com.valsalia.global.IntStack;
import com.valsalia.global.ObjectStack;

public class NamespaceContext {
    public static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
    private String[] prefixes = new String[20];
    private String[] uris = new String[20];
    private int top;

    private String defaultUri;
    private ObjectStack defaultUriStack = new ObjectStack(20);
    private int scopeSize;
    private IntStack sizeStack = new IntStack(20);
    private int depth;
    private IntStack depthStack = new IntStack(20);

    public NamespaceContext() {
        this.reset();
    }

    public void reset() {
        this.defaultUriStack.clear();
        this.sizeStack.clear();
        this.depthStack.clear();
        this.top = -1;
        this.defaultUri = "";
        this.scopeSize = 0;
        this.depth = 0;
    }

    public void pushScope() {
        this.depth++;
        this.sizeStack.push(this.scopeSize);
        this.scopeSize = 0;
    }

    public void popScope() {
        // Depth zero marks the scope that last set the default namespace, so leaving it restores
        // the saved depth and default URI, while leaving any other scope only lowers depth. Moving
        // top back by scopeSize then discards this scope's prefix bindings.
        if (this.depth <= 0) {
            this.depth = depthStack.pop();
            this.defaultUri = (String) this.defaultUriStack.pop();
        } else {
            this.depth--;
        }
        this.top -= this.scopeSize;
        this.scopeSize = sizeStack.pop();
    }

    public void declarePrefix(String prefix, String uri) {
        if (prefix.length() == 0) {
            // An empty prefix redeclares the default namespace for this scope.
            this.depth--;
            // The saved depth is already one lower, which counts this scope as closed, so popScope
            // can restore it without a further decrement.
            this.depthStack.push(this.depth);
            this.defaultUriStack.push(this.defaultUri);
            this.depth = 0;
            this.defaultUri = uri;
        } else {
            for (int i = 0; i < this.scopeSize; ++i) {
                // Prefixes are compared by identity, so a repeat in the same scope is found only
                // for interned strings such as those from resolve. A match overwrites the URI in
                // place.
                if (prefix == this.prefixes[this.top - i]) {
                    this.uris[this.top - i] = uri;
                    return;
                }
            }

            this.top++;
            this.scopeSize++;
            // Both arrays share one length, so this single check grows both; the 21st binding
            // doubles them from 20 to 40.
            if (this.top >= this.prefixes.length) {
                int size = this.prefixes.length;
                size *= 2;
                String[] newPrefixes = new String[size];
                String[] newUris = new String[size];
                System.arraycopy(this.prefixes, 0, newPrefixes, 0, size / 2);
                System.arraycopy(this.uris, 0, newUris, 0, size / 2);
                this.prefixes = newPrefixes;
                this.uris = newUris;
            }
            this.prefixes[this.top] = prefix;
            this.uris[this.top] = uri;
        }
    }

    public String[] processName(String name, String[] parts, boolean isAttribute) {
        int colon = name.indexOf(':');
        parts[2] = name;
        if (colon < 0) {
            parts[1] = name;
            if (isAttribute) {
                parts[0] = "";
            } else {
                parts[0] = this.defaultUri;
            }
            return parts;
        } else {
            String prefix = name.substring(0, colon);
            parts[1] = name.substring(colon + 1);
            // getUri returns the empty literal for an unbound prefix, and this identity check
            // detects it and returns null instead of parts.
            if ((parts[0] = this.getUri(prefix)) == "") {
                return null;
            }
            return parts;
        }
    }

    /**
     * The pooled copy of a name, so that names compare with ==, as the bindings here do.
     */
    public String resolve(String name) {
        return name.intern();
    }

    public String getDefaultUri() {
        return this.defaultUri;
    }

    public String getUri(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            return this.defaultUri;
        }
        if (prefix.equals("xml")) {
            return NamespaceContext.XML_NAMESPACE;
        }
        for (int i = this.top; i >= 0; --i) {
            if (prefix.equals(this.prefixes[i])) {
                return this.uris[i];
            }
        }
        return "";
    }

    public int getDeclaredCount() {
        // A non-empty default namespace counts as one extra declaration, but only in the scope
        // that set it. getPrefix and getUriAt report it at index scopeSize, after the prefixed
        // bindings, which are indexed newest first.
        return this.scopeSize + ((this.depth == 0 && this.defaultUri != "") ? 1 : 0);
    }

    public String getPrefix(int i) {
        if (i == this.scopeSize && this.depth == 0 && this.defaultUri != "") {
            return "";
        }
        return this.prefixes[this.top - i];
    }

    public String getUriAt(int i) {
        if (i == this.scopeSize && this.depth == 0 && this.defaultUri != "") {
            return this.defaultUri;
        }
        return this.uris[this.top - i];
    }
}
