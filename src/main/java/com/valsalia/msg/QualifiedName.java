package com.valsalia.msg;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.Describable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A database-specific and typically fully-qualified name such as
 * "mydb"."dbo"."mytable2".
 */
public class QualifiedName implements Describable, Serializable {

	// Current ("default") database name.
	public static final String CURRENT_CATALOG = "_CURRENT_";

	// Current user's default schema.
	public static final String DEFAULT_SCHEMA = "dbo";

	// Catalog, or null for the current one.
	private String catalog = null;

	// Database schema or owner, or null for the default one.
	private String schema = null;

	// Final name (that which follows any fully-qualifying schema/catalog).
	private String name = null;

	// An alias, if any.
	private String alias = null;

	/**
	 * Empty, ".", quoted "." and _CURRENT_ (any case) all mean the current catalog.
	 */
	public static final boolean isCurrentCatalog(String name) {
		return "".equals(name) || ".".equals(name) ||
			"\".\"".equals(name) || CURRENT_CATALOG.equalsIgnoreCase(name);
	}

	public static final boolean isDefaultSchema(String name) {
		return "".equals(name) || ".".equals(name) ||
			"\".\"".equals(name) || DEFAULT_SCHEMA.equalsIgnoreCase(name);
	}

	public String getCatalog() {
		return catalog;
	}

	/**
	 * Stores null for any current-catalog spelling, so a null catalog always means current.
	 */
	protected void setCatalog(String newCatalog) {
		if (isCurrentCatalog(newCatalog))
			newCatalog = null;

		this.catalog = newCatalog;
	}

	public String getSchema() {
		return schema;
	}

	/**
	 * Likewise stores null for dbo or other default spellings.
	 */
	public void setSchema(String newSchema) {
		if (isDefaultSchema(newSchema))
			newSchema = null;

		this.schema = newSchema;
	}

	/**
	 * If a schema is set and the name is one of the given names, folds the
	 * schema into the name and clears the schema.
	 * @param schemas names to look the name up in.
	 */
	public void qualifyName(String[] schemas) {
		if (schema != null) {
			// Only applies when a schema is set; the schema then becomes a prefix of the name,
			// e.g. schema s, name t gives name "s.t".
			if (ArrayUtil.indexOf(schemas, name) >= 0) {
				name = schema + "." + name;
				schema = null;
			}
		}
	}

	//-- com.valsalia.global.Describable members ------------------------------------

	@Override
	public String describe() {
		return name;
	}

	public String getTableName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return name;
	}

	public void setName(String newName) {
		this.name = newName;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String newAlias) {
		this.alias = newAlias;
	}

	public String getDisplayName() {
		return toString();
	}

	@Override
	public String toString() {
		return (alias == null ? name : alias);
	}

	public QualifiedName(String name) {
		setName(name);
	}

	public QualifiedName(
			String newCatalog, String newSchema,
			String newName, String newAlias) {
		setCatalog(newCatalog);
		setSchema(newSchema);
		setName(newName);
		setAlias(newAlias);
	}

	protected QualifiedName() {
	}

	@Override
	public Object clone() {
		QualifiedName ret = new QualifiedName();
		ret.copyFrom(this);
		return ret;
	}

	protected void copyFrom(QualifiedName other) {
		this.catalog = other.catalog;
		this.schema = other.schema;
		this.name = other.name;
		this.alias = other.alias;
		// userData is transient for default serialization but still written and read by writeState
		// and readState.
		this.userData = other.userData;
	}

	protected void writeState(ObjectOutputStream out)
			throws IOException {
		out.writeObject(catalog);
		out.writeObject(schema);
		out.writeObject(name);
		out.writeObject(alias);
		out.writeObject(userData);
	}

	protected void readState(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		catalog = (String) in.readObject();
		schema = (String) in.readObject();
		name = (String) in.readObject();
		alias = (String) in.readObject();
		userData = in.readObject();
	}

	/**
	 * Helper procedure for creating qualifiers maintaining /'s regardless of
	 * whether the catalog or schema are null.
	 */
	public static void appendQualified(
			StringBuffer text, String database, String name) {
		// Slash appears only when both parts are non-null: (a, b) gives a/b, (a, null) gives a,
		// (null, b) gives b.
		if (database != null) {
			text.append(database);
			if (name != null)
				text.append('/');
		}

		if (name != null) {
			text.append(name);
		}
	}

	public static String buildQualifier(String catalog, String schema) {
		StringBuffer qualifier = new StringBuffer();
		appendQualified(qualifier, catalog, schema);
		// Returns null rather than an empty string when both parts are null.
		return (qualifier.length() == 0 ? null : qualifier.toString());
	}

	/**
	 * Construct a quoted string representing a segment of SQL that will fully
	 * qualify an object.
	 * @param qualifiedName An umbrella QualifiedName, such as an object that
	 *            owns another or null.
	 * @param suffix The object's name.
	 * @return The quoted suffix, preceded by the quoted catalog/schema
	 *         qualifier if there is one.
	 */
	public static final String quoteIdentifier(
			QualifiedName qualifiedName, String suffix) {
		// Double quotes inside the name are doubled; single quotes are left as is.
		suffix = ByteStringCodec.replace(suffix, "\"", "\"\"");
		String qualifier = "\"" + suffix + "\"";

		if (qualifiedName != null) {
			String catalog = qualifiedName.getCatalog();
			String schema = qualifiedName.getSchema();

			// Catalog and schema are joined with a slash inside one quoted segment, e.g.
			// "db/s"."t".
			catalog = buildQualifier(catalog, schema);
			if (catalog != null)
				qualifier = "\"" + catalog + "\"." + qualifier;
		}

		return qualifier;
	}
	private static final long serialVersionUID = 2L;

	private transient Object userData = null;

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

}
