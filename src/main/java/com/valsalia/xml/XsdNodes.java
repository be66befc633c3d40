/*
 * Assigns small integer codes to schema component kinds and to schema attribute kinds, keeps name
 * tables indexed by those codes, and builds the component object for a kind code. Container
 * classes such as AllElement switch on the attribute codes in setStringProperty and use
 * attributeName for error text. Their addChild casts rely on the classes createNode returns. The
 * two code sets overlap numerically, since ELEMENT and ID are both 2, so a code has meaning only
 * together with the table or switch it is used with.
 */
package com.valsalia.xml;

class XsdNodes {

	/**
	 * The index equals the component code, so entry 0 is null and entries 1 to 51 line up with
	 * ATTRIBUTE through EXPLICIT_TIMEZONE. Adding a kind means appending a name here together with
	 * a matching constant. Facet names from minExclusive onward carry no xs: prefix.
	 */
	private static final String[] ELEMENT_NAMES = { null, "xs:attribute",
			"xs:element", "xs:complexType", "xs:simpleContent",
			"xs:extension", "xs:complexContent", "xs:openContent",
			"xs:attributeGroup", "xs:group", "xs:all", "xs:choice",
			"xs:sequence", "xs:any", "xs:anyAttribute", "xs:unique", "xs:key",
			"xs:keyref", "xs:selector", "xs:field", "xs:alternative",
			"xs:assert", "xs:notation", "xs:annotation", "xs:appinfo",
			"xs:documentation", "xs:simpleType", "xs:restriction", "xs:list",
			"xs:union", "xs:schema", "xs:defaultOpenContent", "xs:include",
			"xs:redefine", "xs:override", "xs:import", "minExclusive",
			"minInclusive", "maxExclusive", "maxInclusive", "totalDigits",
			"fractionDigits", "maxScale", "minScale", "length", "minLength",
			"maxLength", "enumeration", "whiteSpace", "pattern", "assertion",
			"explicitTimezone" };

	/**
	 * Component kind codes; each must equal its name's position in ELEMENT_NAMES, so SEQUENCE = 12
	 * gives elementName(12) = "xs:sequence".
	 */
	protected static final int ATTRIBUTE = 1;
	protected static final int ELEMENT = 2;
	protected static final int COMPLEX_TYPE = 3;
	protected static final int SIMPLE_CONTENT = 4;
	protected static final int EXTENSION = 5;
	protected static final int COMPLEX_CONTENT = 6;
	// Optional component added in XSD 1.1
	protected static final int OPEN_CONTENT = 7;
	protected static final int ATTRIBUTE_GROUP = 8;
	protected static final int GROUP = 9;
	protected static final int ALL = 10;
	protected static final int CHOICE = 11;
	protected static final int SEQUENCE = 12;
	protected static final int ANY = 13;
	protected static final int ANY_ATTRIBUTE = 14;
	protected static final int UNIQUE = 15;
	protected static final int KEY = 16;
	protected static final int KEYREF = 17;
	protected static final int SELECTOR = 18;
	protected static final int FIELD = 19;

	// Optional components added in XSD 1.1
	protected static final int ALTERNATIVE = 20;
	protected static final int ASSERT = 21;

	protected static final int NOTATION = 22;
	protected static final int ANNOTATION = 23;
	protected static final int APPINFO = 24;
	protected static final int DOCUMENTATION = 25;
	protected static final int SIMPLE_TYPE = 26;
	protected static final int RESTRICTION = 27;
	protected static final int LIST = 28;
	protected static final int UNION = 29;
	protected static final int SCHEMA = 30;
	// Added in XmlSchema 1.1 to control the default open content of
	// the schema model.
	protected static final int DEFAULT_OPEN_CONTENT = 31;
	protected static final int INCLUDE = 32;

	protected static final int REDEFINE = 33;
	// Added in XSD 1.1, replacement of REDEFINE
	protected static final int OVERRIDE = 34;

	protected static final int IMPORT = 35;

	/**
	 * Facet codes 36 to 49 have no case in createNode and are built as XmlFlagNode.
	 */
	protected static final int MIN_EXCLUSIVE = 36;
	protected static final int MIN_INCLUSIVE = 37;
	protected static final int MAX_EXCLUSIVE = 38;
	protected static final int MAX_INCLUSIVE = 39;
	protected static final int TOTAL_DIGITS = 40;
	protected static final int FRACTION_DIGITS = 41;
	protected static final int MAX_SCALE = 42;
	protected static final int MIN_SCALE = 43;

	protected static final int LENGTH = 44;
	protected static final int MIN_LENGTH = 45;
	protected static final int MAX_LENGTH = 46;
	protected static final int ENUMERATION = 47;
	protected static final int WHITE_SPACE = 48;
	protected static final int PATTERN = 49;

	// new facets added in XSD 1.1
	protected static final int ASSERTION = 50; // "assertion" is a "standard"
												// assertion facet applied to
												// simple types
	protected static final int EXPLICIT_TIMEZONE = 51;

	// bit flags
	protected static final int FLAG_REQUIRED = 1;
	protected static final int FLAG_FIXED = 2;
	protected static final int FLAG_DEFAULT = 4;
	protected static final int FLAG_NAMESPACE = 8;
	protected static final int FLAG_ID = 16;
	/**
	 * The flags are distinct bits, so they combine with |. MASK_ALL = 1 | 2 | 4 = 7 covers
	 * required, fixed and default, but not FLAG_NAMESPACE (8) or FLAG_ID (16).
	 */
	protected static final int MASK_ALL = FLAG_REQUIRED | FLAG_FIXED
			| FLAG_DEFAULT;

	protected static final int TEST_KIND = 27;
	protected static final int TEST_MASK = 27;
	protected static final int KIND_COMPLEX = 3;

	/**
	 * These are also single bits 1, 2 and 4, so abstract, final and block can be held together in
	 * one int and tested with &.
	 */
	protected static final int ABSTRACT_FLAG = 1;
	protected static final int FINAL_FLAG = 2;
	protected static final int BLOCK_FLAG = 4;

	// Scope enum value
	protected static final int SCOPE_LOCAL = 1;
	protected static final int SCOPE_GLOBAL = 2;

	// Override mode enum value
	protected static final int MODE_SET = 1;
	protected static final int MODE_ADD = 2;
	protected static final int MODE_REMOVE = 4;

	/**
	 * Use values 1, 2 and 4 are distinct bits, as the mode values above are.
	 */
	protected static final int USE_OPTIONAL = 1;
	protected static final int USE_REQUIRED = 2;
	protected static final int USE_PROHIBITED = 4;

	/**
	 * Indexed by attribute code, as ELEMENT_NAMES is by component code. Entry 0 is null and
	 * entries 1 to 44 match DEFAULT through SCHEMA_LOCATION, so MAX_OCCURS = 18 gives "maxOccurs".
	 */
	private static final String[] ATTRIBUTE_NAMES = { null, "default", "id",
			"fixed", "form", "name", "ref", "targetNamespace", "type", "use",
			"inheritable", "abstract", "block", "final", "mixed",
			"defaultAttributesApply", "base", "mode", "maxOccurs", "minOccurs",
			// for any element
			"namespace", "notNamespace", "notQName", "processContents",
			"refer", "xpath", "xpathDefaultNamespace", "test", "public",
			"system", "source", "xml:lang", "itemType", "memberTypes",
			"attributeFormDefault", "blockDefault", "defaultAttributes",
			"elementFormDefault", "finalDefault", "version", "appliesToEmpty",
			"value", "nillable", "substitutionGroup", "schemaLocation" };

	/**
	 * Attribute codes reuse numbers from the component codes above, so they belong only with
	 * setStringProperty switches and attributeName, never with elementName or createNode.
	 */
	protected static final int DEFAULT = 1;
	protected static final int ID = 2;
	protected static final int FIXED = 3;
	protected static final int FORM = 4;
	protected static final int NAME = 5;
	protected static final int REF = 6;
	protected static final int TARGET_NAMESPACE = 7;
	protected static final int TYPE = 8;
	protected static final int USE = 9;
	protected static final int INHERITABLE = 10;
	protected static final int ABSTRACT = 11;
	protected static final int BLOCK = 12;
	protected static final int FINAL = 13;
	protected static final int MIXED = 14;
	protected static final int DEFAULT_ATTRIBUTES_APPLY = 15;
	protected static final int BASE = 16;
	protected static final int MODE = 17;
	protected static final int MAX_OCCURS = 18;
	protected static final int MIN_OCCURS = 19;
	// for any element
	protected static final int NAMESPACE = 20;
	protected static final int NOT_NAMESPACE = 21;
	protected static final int NOT_QNAME = 22;
	protected static final int PROCESS_CONTENTS = 23;
	protected static final int REFER = 24;
	protected static final int XPATH = 25;
	protected static final int XPATH_DEFAULT_NAMESPACE = 26;
	protected static final int TEST = 27;
	protected static final int PUBLIC = 28;
	protected static final int SYSTEM = 29;
	protected static final int SOURCE = 30;
	protected static final int XML_LANG = 31;
	protected static final int ITEM_TYPE = 32;
	protected static final int MEMBER_TYPES = 33;
	protected static final int ATTRIBUTE_FORM_DEFAULT = 34;
	protected static final int BLOCK_DEFAULT = 35;
	protected static final int DEFAULT_ATTRIBUTES = 36;
	protected static final int ELEMENT_FORM_DEFAULT = 37;
	protected static final int FINAL_DEFAULT = 38;
	protected static final int VERSION = 39;

	protected static final int APPLIES_TO_EMPTY = 40;
	protected static final int VALUE = 41;
	protected static final int NILLABLE = 42;
	protected static final int SUBSTITUTION_GROUP = 43;
	protected static final int SCHEMA_LOCATION = 44;

	/**
	 * Returns a new component for a kind code. The casts in the containers' addChild depend on
	 * these mappings: ANNOTATION gives ContentModelNode and ANY_ATTRIBUTE gives EntityDeclNode.
	 * Changing one of them makes those casts fail with ClassCastException.
	 */
	protected static final SchemaComponent createNode(SchemaDecl schema,
			int kind, String expr) throws XmlException {
		switch (kind) {
		case ATTRIBUTE:
			return new AttlistDecl(schema);
		case ELEMENT:
			return new ElementParticle(schema);
		case COMPLEX_TYPE:
			return new ComplexType(schema);
		case SIMPLE_CONTENT:
			return new SchemaGroup(schema);
		case EXTENSION:
			return new ExtensionNode(schema);
		case COMPLEX_CONTENT:
			return new ParamNode(schema);
		case OPEN_CONTENT:
			return new XmlEntityNode(schema);
		case ATTRIBUTE_GROUP:
			return new AttributeGroupElement(schema);
		case GROUP:
			return new ParticleDecl(schema);
		case ALL:
			return new AllElement(schema);
		case CHOICE:
			return new ChoiceElement(schema);
		case SEQUENCE:
			return new SequenceElement(schema);
		case ANY:
			return new SchemaElement(schema);
		case ANY_ATTRIBUTE:
			return new EntityDeclNode(schema);
		case UNIQUE:
			return new XmlEntryNode(schema);
		case KEY:
			return new ElementDecl(schema);
		case KEYREF:
			return new XmlProcessingNode(schema);
		case SELECTOR:
			return new SelectorElement(schema);
		case FIELD:
			return new XmlCharDataNode(schema);
		case ALTERNATIVE:
			return new AlternativeElement(schema);
		case ASSERT:
			return new XmlElementDeclNode(schema);
		case NOTATION:
			return new AttributeGroupDecl(schema);
		case ANNOTATION:
			return new ContentModelNode(schema);
		case APPINFO:
			return new AppinfoNode(schema);
		case DOCUMENTATION:
			return new NotationDecl(schema);
		case SIMPLE_TYPE:
			// Simple types are built as SchemaComplexType, which is the type AlternativeElement
			// casts its simpleType child to.
			return new SchemaComplexType(schema);
		case RESTRICTION:
			return new XmlRootNode(schema);
		case LIST:
			return new ElementDeclNode(schema);
		case UNION:
			return new FunctionDeclNode(schema);
		case SCHEMA:
			return new SchemaDecl(schema);
		case DEFAULT_OPEN_CONTENT:
			return new FilterNode(schema);
		case INCLUDE:
			return new IncludeElement(schema);
		case REDEFINE:
			return new FieldNode(schema);
		case OVERRIDE:
			return new SequenceNode(schema);
		case IMPORT:
			return new ImportDecl(schema);
		case ASSERTION:
			return new DocTypeDecl(schema);
		}
		// Every code without a case ends up here as an XmlFlagNode carrying that code. This
		// includes facets 36 to 49, EXPLICIT_TIMEZONE, and any unknown or out-of-range number.
		return new XmlFlagNode(schema, kind);
	}

	/**
	 * There is no range check: kind 0 returns null, and a kind outside 0 to 51 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static final String elementName(int kind) {
		return ELEMENT_NAMES[kind];
	}

	/**
	 * The same lookup over ATTRIBUTE_NAMES, valid for 0 to 44. AllElement uses it to put
	 * "maxOccurs" or "minOccurs" into its error messages.
	 */
	protected static final String attributeName(int kind) {
		return ATTRIBUTE_NAMES[kind];
	}

}
