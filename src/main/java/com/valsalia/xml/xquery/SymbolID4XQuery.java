/*
 * Gives each symbol of an XQuery token stream a distinct int id, running from EOF at 0 and error
 * at 1 up to EXIT_RETURNING at 234, with no gaps or repeats. The class holds only public static
 * final int fields, so every value is a compile-time constant that can serve as a switch label or
 * an array index. A table indexed by these ids needs 235 slots. Many names join a keyword with the
 * word or punctuation after it, and each such compound has its own id, separate from its parts.
 */
package com.valsalia.xml.xquery;

/**
 * Java copies these constant values into each class compiled against them, so renumbering a symbol
 * also requires recompiling every class that uses it.
 */
public class SymbolID4XQuery {
	
	/**
	 * EOF and error take the two lowest ids, so every grammar symbol starts at 2.
	 */
	public static final int EOF = 0;
	public static final int error = 1;
	public static final int VersionDecl = 2;
	public static final int MODULE_NAMESPACE = 3;
	public static final int NCName = 4;
	/**
	 * EQ (5) and NEQ (6) are different ids from VAL_EQ (93) and VAL_NEQ (94), so a test for one
	 * pair never matches the other.
	 */
	public static final int EQ = 5;
	public static final int NEQ = 6;
	public static final int Separator = 7;
	public static final int DECLARE_NAMESPACE = 8;
	/**
	 * The setting is part of the id itself: 9 for PRESERVE and 10 for STRIP here, and 11 and 12
	 * for the construction pair that follows.
	 */
	public static final int DECLARE_BOUNDARYSPACE_PRESERVE = 9;
	public static final int DECLARE_BOUNDARYSPACE_STRIP = 10;
	public static final int DECLARE_CONSTRUCTION_PRESERVE = 11;
	public static final int DECLARE_CONSTRUCTION_STRIP = 12;
	public static final int CopyNamespacesDecl = 13;
	public static final int DECLARE_DEFAULT_DECIMALFORMAT = 14;
	public static final int DECLARE_DECIMALFORMAT = 15;
	public static final int DECLARE_DEFAULT_ELEMENT_NAMESPACE = 16;
	public static final int DECLARE_DEFAULT_FUNCTION_NAMESPACE = 17;
	public static final int DECLARE_OPTION = 18;
	public static final int QName = 19;
	public static final int StringLiteral = 20;
	public static final int DECLARE_ORDERING_ORDERED = 21;
	public static final int DECLARE_ORDERING_UNORDERED = 22;
	/**
	 * The declared forms DECLARE_DEFAULT_ORDER_EMPTY_GREATEST (23) and _LEAST (24) are different
	 * symbols from the bare EMPTY_GREATEST (25) and EMPTY_LEAST (26).
	 */
	public static final int DECLARE_DEFAULT_ORDER_EMPTY_GREATEST = 23;
	public static final int DECLARE_DEFAULT_ORDER_EMPTY_LEAST = 24;
	public static final int EMPTY_GREATEST = 25;
	public static final int EMPTY_LEAST = 26;
	/**
	 * ORDERED_LBRACE (27) and UNORDERED_LBRACE (28) are separate both from the plain LBRACE at 49
	 * and from ORDERED at 205.
	 */
	public static final int ORDERED_LBRACE = 27;
	public static final int UNORDERED_LBRACE = 28;
	public static final int COMMA = 29;
	public static final int DECLARE_DEFAULT_COLLATION = 30;
	public static final int DECLARE_BASEURI = 31;
	public static final int IMPORT_SCHEMA = 32;
	public static final int IMPORT_SCHEMA_NAMESPACE = 33;
	public static final int IMPORT_SCHEMA_DEFAULT_ELEMENT_NAMESPACE = 34;
	public static final int IMPORT_MODULE = 35;
	public static final int IMPORT_MODULE_NAMESPACE = 36;
	public static final int AT = 37;
	public static final int ASSIGN = 38;
	public static final int DECLARE_VARIABLE = 39;
	public static final int EXTERNAL = 40;
	public static final int DECLARE_CONTEXT_ITEM = 41;
	public static final int DECLARE_FUNCTION = 42;
	public static final int FunctionOption = 43;
	public static final int FUNCTION = 44;
	public static final int DFPropertyName = 45;
	/**
	 * Bracket pairs are numbered next to each other: LPAREN 46 and RPAREN 47, LBRACE 49 and RBRACE
	 * 50, and later LBRACK 119 and RBRACK 120.
	 */
	public static final int LPAREN = 46;
	public static final int RPAREN = 47;
	public static final int AS = 48;
	public static final int LBRACE = 49;
	public static final int RBRACE = 50;
	public static final int RETURN = 51;
	public static final int FOR = 52;
	public static final int IN = 53;
	public static final int LET = 54;
	public static final int WHERE = 55;
	public static final int GROUP_BY = 56;
	public static final int orderHint = 57;
	public static final int ASCENDING = 58;
	public static final int DESCENDING = 59;
	public static final int COLLATION = 60;
	public static final int SOME = 61;
	public static final int EVERY = 62;
	public static final int SATISFIES = 63;
	public static final int SWITCH_LPAREN = 64;
	public static final int TYPESWITCH_LPAREN = 65;
	public static final int DEFAULT = 66;
	public static final int CASE = 67;
	public static final int IF_LPAREN = 68;
	public static final int THEN = 69;
	public static final int ELSE = 70;
	public static final int OR = 71;
	public static final int AND = 72;
	public static final int TO = 73;
	/**
	 * WILDCARD (74) and MULTIPLY (75) are distinct ids, so whatever produces these symbols must
	 * choose between them.
	 */
	public static final int WILDCARD = 74;
	public static final int MULTIPLY = 75;
	public static final int DIV = 76;
	public static final int IDIV = 77;
	public static final int MOD = 78;
	public static final int UNION = 79;
	public static final int BAR = 80;
	public static final int INTERSECT = 81;
	public static final int EXCEPT = 82;
	/**
	 * FTOR and FTAND, at 198 and 199, are ids separate from OR 71 and AND 72.
	 */
	public static final int INSTANCE_OF = 83;
	public static final int TREAT_AS = 84;
	public static final int CASTABLE_AS = 85;
	public static final int CAST_AS = 86;
	/**
	 * PLUS 87 and MINUS 88 are separate from UMINUS at 230.
	 */
	public static final int PLUS = 87;
	public static final int MINUS = 88;
	/**
	 * LEQ, GEQ, LT and GT (89 to 92) are followed by VAL_LEQ through VAL_GT (95 to 98) in the same
	 * order. For example, LEQ 89 plus 6 gives VAL_LEQ 95, and the same gap of 6 holds for each of
	 * the four. Inserting a symbol between them would change that gap.
	 */
	public static final int LEQ = 89;
	public static final int GEQ = 90;
	public static final int LT = 91;
	public static final int GT = 92;
	public static final int VAL_EQ = 93;
	public static final int VAL_NEQ = 94;
	public static final int VAL_LEQ = 95;
	public static final int VAL_GEQ = 96;
	public static final int VAL_LT = 97;
	public static final int VAL_GT = 98;
	public static final int IS = 99;
	public static final int PRECEDES = 100;
	public static final int FOLLOWS = 101;
	/**
	 * The three validate-with-brace forms, 102 to 104, differ only in their mode word and sit
	 * right before VALIDATE_AS at 105.
	 */
	public static final int VALIDATE_LBRACE = 102;
	public static final int VALIDATE_LAX_LBRACE = 103;
	public static final int VALIDATE_STRICT_LBRACE = 104;
	public static final int VALIDATE_AS = 105;
	public static final int LPAREN_SHARP = 106;
	public static final int SHARP_RPAREN = 107;
	public static final int PragmaContents = 108;
	public static final int SLASH = 109;
	public static final int SLASH_SLASH = 110;
	public static final int ForwardAxis = 111;
	public static final int ReverseAxis = 112;
	public static final int ATSIGN = 113;
	public static final int DOT_DOT = 114;
	public static final int OccurrenceIndicator = 115;
	public static final int NCName_COLON_WILDCARD = 116;
	public static final int WILDCARD_COLON_NCName = 117;
	public static final int DOT = 118;
	public static final int LBRACK = 119;
	public static final int RBRACK = 120;
	public static final int XML_TAG_START_SLASH = 121;
	public static final int XML_SLASH_TAG_END = 122;
	/**
	 * Each XML_ start id is one less than its matching end id: 123 and 124, 129 and 130, 131 and
	 * 132, 133 and 134.
	 */
	public static final int XML_TAG_START = 123;
	public static final int XML_TAG_END = 124;
	public static final int QUOTE = 125;
	public static final int APOSTROPHE = 126;
	/**
	 * LBRACE_LBRACE (127) and RBRACE_RBRACE (128) are single ids, distinct from two LBRACE (49) or
	 * RBRACE (50) symbols in a row.
	 */
	public static final int LBRACE_LBRACE = 127;
	public static final int RBRACE_RBRACE = 128;
	public static final int XML_Comment_START = 129;
	public static final int XML_Comment_END = 130;
	public static final int XML_TAG_START_QUESTION = 131;
	public static final int XML_QUESTION_TAG_END = 132;
	public static final int XML_CDStart = 133;
	public static final int XML_CDEnd = 134;
	public static final int DOCUMENT_LBRACE = 135;
	public static final int ELEMENT = 136;
	public static final int ELEMENT_LBRACE = 137;
	public static final int ATTRIBUTE = 138;
	public static final int ATTRIBUTE_LBRACE = 139;
	public static final int NAMESPACE = 140;
	public static final int NAMESPACE_LBRACE = 141;
	public static final int TEXT_LBRACE = 142;
	public static final int COMMENT_LBRACE = 143;
	public static final int QUESTION = 144;
	/**
	 * Names ending in LPAREN_RPAREN (145 to 150 and 154) are different ids from the names ending
	 * in LPAREN alone (151, 153 and 156 to 159).
	 */
	public static final int EMPTYSEQUENCE_LPAREN_RPAREN = 145;
	public static final int ITEM_LPAREN_RPAREN = 146;
	public static final int NODE_LPAREN_RPAREN = 147;
	public static final int TEXT_LPAREN_RPAREN = 148;
	public static final int COMMENT_LPAREN_RPAREN = 149;
	public static final int NAMESPACENODE_LPAREN_RPAREN = 150;
	public static final int DOCUMENTNODE_LPAREN = 151;
	/**
	 * PROCESSINGINSTRUCTION has four ids, 152 to 155: one bare form and three forms with different
	 * punctuation suffixes.
	 */
	public static final int PROCESSINGINSTRUCTION = 152;
	public static final int PROCESSINGINSTRUCTION_LPAREN = 153;
	public static final int PROCESSINGINSTRUCTION_LPAREN_RPAREN = 154;
	public static final int PROCESSINGINSTRUCTION_LBRACE = 155;
	public static final int ATTRIBUTE_LPAREN = 156;
	public static final int SCHEMAATTRIBUTE_LPAREN = 157;
	public static final int ELEMENT_LPAREN = 158;
	public static final int SCHEMAELEMENT_LPAREN = 159;
	public static final int RevalidationDecl = 160;
	public static final int InsertExprTargetChoice = 161;
	public static final int insertOp = 162;
	public static final int deleteOp = 163;
	public static final int replaceOp = 164;
	public static final int WITH = 165;
	public static final int RENAME_NODE = 166;
	public static final int COPY = 167;
	public static final int MODIFY = 168;
	/**
	 * The three numeric literal kinds have separate ids, 169 to 171, placed right after the update
	 * symbols.
	 */
	public static final int IntegerLiteral = 169;
	public static final int DoubleLiteral = 170;
	public static final int DecimalLiteral = 171;
	public static final int EscapeQuot = 172;
	public static final int EscapeApos = 173;
	public static final int QuotAttrContentChar = 174;
	public static final int AposAttrContentChar = 175;
	public static final int ElementContentChar = 176;
	public static final int PredefinedEntityRef = 177;
	public static final int CharRef = 178;
	/**
	 * STRING (179) is a different id from StringLiteral at 20.
	 */
	public static final int STRING = 179;
	public static final int VarRef = 180;
	public static final int ALLOWING_EMPTY = 181;
	public static final int SCORE = 182;
	public static final int TUMBLING_WINDOW = 183;
	public static final int SLIDING_WINDOW = 184;
	public static final int START = 185;
	public static final int WHEN = 186;
	public static final int END = 187;
	public static final int ONLY_END = 188;
	public static final int PREVIOUS = 189;
	public static final int NEXT = 190;
	public static final int COUNT = 191;
	public static final int TRY_LBRACE = 192;
	public static final int CATCH = 193;
	public static final int SHARP = 194;
	public static final int FUNCTION_LPAREN = 195;
	public static final int AnyFunctionTest = 196;
	public static final int WEIGHT_LBRACE = 197;
	public static final int FTOR = 198;
	public static final int FTAND = 199;
	public static final int NOT_IN = 200;
	public static final int FTNOT = 201;
	public static final int FTAnyallOption = 202;
	public static final int OCCURS = 203;
	public static final int TIMES = 204;
	public static final int ORDERED = 205;
	public static final int WINDOW = 206;
	public static final int DISTANCE = 207;
	public static final int FTUnit = 208;
	public static final int FTScope = 209;
	public static final int FTContent = 210;
	/**
	 * DECLARE_FTOPTION (211) is separate from OPTION (227) and from DECLARE_OPTION (18).
	 */
	public static final int DECLARE_FTOPTION = 211;
	public static final int LANGUAGE = 212;
	public static final int FTWildCardOption = 213;
	public static final int FTDiacriticsOption = 214;
	public static final int FTCaseOption = 215;
	public static final int FTStemOption = 216;
	public static final int THEASAURUS = 217;
	public static final int NO_THEASAURUS = 218;
	public static final int RELATIONSHIP = 219;
	public static final int EXACTLY = 220;
	public static final int AT_LEAST = 221;
	public static final int AT_MOST = 222;
	public static final int FROM = 223;
	public static final int LEVELS = 224;
	public static final int STOP_WORDS = 225;
	public static final int NO_STOP_WORDS = 226;
	public static final int OPTION = 227;
	public static final int CONTAINS_TEXT = 228;
	public static final int WITHOUT_CONTENT = 229;
	/**
	 * UMINUS at 230 is separate from MINUS at 88.
	 */
	public static final int UMINUS = 230;
	public static final int BLOCK = 231;
	public static final int DECLARE = 232;
	public static final int WHILE_LPAREN = 233;
	/**
	 * EXIT_RETURNING is the highest id at 234, so 235 is both the number of symbols and the next
	 * free value. Appending a new symbol there leaves every existing id unchanged, while inserting
	 * one earlier shifts every later id.
	 */
	public static final int EXIT_RETURNING = 234;

}
