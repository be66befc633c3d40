package com.valsalia.xml;

import java.util.HashMap;
import java.util.Map;

import com.valsalia.global.ObjectList;

/**
 * The static context of a query that its prolog builds: options, namespace bindings, the default
 * namespace, the base URI, declared functions, and the settings the prolog declarations give
 * (boundary space, construction, ordering, empty order, copy-namespaces). A nested context starts
 * from its parent's bindings.
 */
public class StaticContext {
	protected StaticContext parent;
	protected Map options = new HashMap();
	protected Map namespaces = new HashMap();
	protected String defaultNamespace = "";
	protected String baseUri;
	protected ObjectList functions = new ObjectList();
	protected ObjectList names = new ObjectList();
	protected ObjectList keywords = new ObjectList();
	protected int boundarySpace;
	protected int construction;
	protected int axis;
	protected int compare;
	protected int order;
	protected int sortOrder;

	public StaticContext(StaticContext parent) {
		this.parent = parent;
		if (parent == null) {
			// the prefixes that every query knows
			this.namespaces.put("xml", NamespaceContext.XML_NAMESPACE);
			this.namespaces.put("xs", "http://www.w3.org/2001/XMLSchema");
			this.namespaces.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			this.namespaces.put("fn", "http://www.w3.org/2005/xpath-functions");
			this.namespaces.put("local", "http://www.w3.org/2005/xquery-local-functions");
			this.namespaces.put("err", "http://www.w3.org/2005/xqt-errors");
		}
		else {
			this.namespaces.putAll(parent.namespaces);
			this.defaultNamespace = parent.defaultNamespace;
			this.baseUri = parent.baseUri;
		}
	}

	public void setOption(String name, String value) {
		this.options.put(name, value);
	}

	public String getOption(String name) {
		return (String) this.options.get(name);
	}

	public void declareNamespace(String prefix, String uri) {
		this.namespaces.put(prefix, uri);
	}

	public void setDefaultNamespace(String uri) {
		this.defaultNamespace = uri;
	}

	public void setBaseUri(String uri) {
		this.baseUri = uri;
	}

	public void emit(int code) {
		this.boundarySpace = code;
	}

	public void emitKind(int code) {
		this.construction = code;
	}

	public void emitAxis(int code) {
		this.axis = code;
	}

	public void emitCompare(int code) {
		this.compare = code;
	}

	public void setOrder(int code) {
		this.order = code;
	}

	public void setSortOrder(int code) {
		this.sortOrder = code;
	}

	public void addName(String name) {
		this.names.add(name);
	}

	public void addKeyword(String keyword) {
		this.keywords.add(keyword);
	}

	/**
	 * Records a declared function as {prefix, name, parameters}.
	 */
	public void declareFunction(String prefix, String name, ObjectList params) {
		this.functions.add(new Object[] { prefix, name, params });
	}

	public void declareLocalFunction(String prefix, String name, ObjectList params) {
		declareFunction(prefix == null ? "local" : prefix, name, params);
	}

	/**
	 * Resolves a lexical name "prefix:local" to a QName with its namespace URI. An unprefixed name
	 * takes the default namespace for kind 0 (elements and types) and none for the others.
	 */
	public QualifiedName resolve(String name, int kind) throws XmlException {
		int colon = name.indexOf(':');
		String uri;
		if (colon < 0) {
			uri = kind == 0 ? this.defaultNamespace : "";
		} else {
			String prefix = name.substring(0, colon);
			uri = (String) this.namespaces.get(prefix);
			if (uri == null) {
				throw new XmlException(2, "err:XPST0081", "prefix " + prefix + " is not declared.");
			}
		}
		return new QName(name, uri);
	}

	public QualifiedName findPragma(String name) throws XmlException {
		return resolve(name, 1);
	}
}
