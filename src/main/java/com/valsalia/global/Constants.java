package com.valsalia.global;

/**
 * Shared constant values, empty arrays and marker objects. The markers are compared by identity.
 */
public final class Constants {
   private Constants() {
   }

   public static final byte[] EMPTY_BYTES = new byte[0];
   public static final char[] EMPTY_CHARS = new char[0];
   public static final Object[] EMPTY = new Object[0];
   public static final byte[] EMPTY_BUFFER = EMPTY_BYTES;
   public static final String EMPTY_VALUE = "";

   public static final Integer ZERO = Integer.valueOf(0);
   public static final Integer ONE = Integer.valueOf(1);
   /**
    * The result of a statement that changes no rows (COMMIT, ROLLBACK, SAVEPOINT, SET ...).
    */
   public static final Integer SUCCESS = ZERO;
   public static final Number DEFAULT_NUMBER = ZERO;
   /**
    * The default image Decode array [0 1].
    */
   public static final Number DEFAULT_DECODE_MIN = ZERO;
   public static final Number DEFAULT_DECODE_MAX = ONE;
   public static final Integer LOB_SIZE = Integer.valueOf(Integer.MAX_VALUE);
   public static final java.sql.Date DEFAULT_DATE = new java.sql.Date(0L);

   /**
    * Marker column lists and codes: "every column", "no type", "the identity encoding".
    */
   public static final int[] ALL_COLUMNS = new int[0];
   public static final int[] DEFAULT_TYPES = new int[0];
   public static final int[] IDENTITY = new int[0];
   public static final String DEFAULT_ALIAS = "";

   /**
    * Marker byte arrays: the SQL NULL binary value, the row key that locks a whole table, the
    * LOB position of a whole value, default file flags and default blob content.
    */
   public static final byte[] NULL_BYTES = new byte[0];
   public static final byte[] TABLE_HEADER_KEY = new byte[0];
   public static final byte[] DEFAULT_POSITION = new byte[0];
   public static final byte[] DEFAULT_FLAGS = new byte[0];
   public static final byte[] DEFAULT_BLOB_DATA = new byte[0];
   /**
    * The key used when none is given (blank in this build), and the banners a client and a server
    * exchange first (the product's package name and the protocol version 1.1).
    */
   public static final byte[] DEFAULT_KEY = new byte[0];
   public static final byte[] PRODUCT_SIGNATURE = {'V', 'A', 'L', 'S', 'A', 'L', 'I', 'A'};
   public static final byte[] VERSION_SIGNATURE = {1, 1};

   /**
    * The value a lookup returns when it gave up waiting (the entry stayed locked or loading).
    */
   public static final Object UNAVAILABLE = new Object();
   public static final Object TIMEOUT = UNAVAILABLE;
   public static final Object TIMED_OUT = UNAVAILABLE;
   public static final Object TIMEOUT_MARK = UNAVAILABLE;
   public static final Object TIMEOUT_MARKER = UNAVAILABLE;
   /**
    * The result of an evaluation that has no value.
    */
   public static final Object NO_VALUE = new Object();

   /**
    * The SQL text of an operator code (see SqlOps): "+" for 1051, "AND" for 1042 ...; an unknown
    * code gives an empty string.
    */
   public static String operatorSymbol(int code) {
      switch(code) {
      case 1001: return "LEFT JOIN";
      case 1002: return "RIGHT JOIN";
      case 1003: return "JOIN";
      case 1004: return "FULL JOIN";
      case 1005: return "CROSS JOIN";
      case 1011: return "UNION";
      case 1012: return "UNION ALL";
      case 1013: return "INTERSECT";
      case 1014: return "INTERSECT ALL";
      case 1015: return "EXCEPT";
      case 1016: return "EXCEPT ALL";
      case 1026: return "~";
      case 1031: return ">";
      case 1032: return "<";
      case 1033: return ">=";
      case 1034: return "<=";
      case 1035: return "<>";
      case 1036: return "=";
      case 1037: return "==";
      case 1041: return "NOT";
      case 1042: return "AND";
      case 1043: return "OR";
      case 1051: return "+";
      case 1052: return "-";
      case 1053: return "*";
      case 1054: return "/";
      case 1055: return "%";
      case 1057: return "+";
      case 1058: return "-";
      case 1061: return "||";
      case 1062: return "&";
      case 1071: return "LIKE";
      case 1072: return "ILIKE";
      case 1076: return "IS NOT NULL";
      case 1077: return "IS NULL";
      case 1078: return "BETWEEN";
      case 1081: return "IN";
      case 1082: return "EXISTS";
      case 1083: return "ANY";
      case 1084: return "ALL";
      case 1101: return "->";
      case 1103: return "->>";
      case 1105: return "#>";
      case 1106: return "#>>";
      case 1201: return "[]";
      default: return "";
      }
   }

   public static String operatorName(int code) {
      return operatorSymbol(code);
   }

   public static String typeName(int code) {
      return operatorSymbol(code);
   }

   /**
    * The java.sql.Types code reported for a column type: the driver's own codes (1112-1133, see
    * JdbcValueConverter.getClassName) become the nearest JDBC type, others stay as they are.
    */
   public static int toJdbcType(int type) {
      switch(type) {
      case 1112: return java.sql.Types.NUMERIC;
      case 1113:
      case 1114:
      case 1117: return java.sql.Types.LONGVARBINARY;
      case 1115: return java.sql.Types.CHAR;
      case 1116: return java.sql.Types.SMALLINT;
      case 1118: return java.sql.Types.JAVA_OBJECT;
      case 1132:
      case 1133: return java.sql.Types.OTHER;
      default: return type;
      }
   }
}
