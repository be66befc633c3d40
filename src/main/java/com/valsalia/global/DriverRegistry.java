/*
 * Gathers this package's JDBC support in one static class: SQL error codes and their SQLSTATE
 * mapping, factories for SQLException and SQLWarning, a table of driver rows with lazily created
 * Driver instances, JDBC URL parsing, and host platform detection. A URL goes to parseDriverUrl,
 * which picks a row by URL prefix, calls loadDriver, and hands off to createUrlInfo; createUrlInfo
 * uses parseDatabaseName to split out host, port, database and query parameters into a
 * ConnectionConfig. connectWithDriver opens connections through the same shared drivers array. The
 * Java version, vendor and OS are each worked out once while the class initializes and are read
 * back through small query methods.
 */
package com.valsalia.global;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessControlException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Every member is static, so the class holds no per-instance state; the one mutable field is the
 * drivers array, which all callers share.
 */
public class DriverRegistry {

    /**
     * Each public SQLCODE constant is paired with a private SQLSTATE or MESSAGE constant.
     * sqlStateFor keeps its own literal copies of these codes and states in its switch, so
     * changing a value here also means changing the matching case there.
     */
    public static final int SQLCODE_SUCCESS = 0;
    private static final String SQLSTATE_SUCCESS = "00000";
    public static final int SQLCODE_WARNING = 4096;
    private static final String SQLSTATE_WARNING = "01000";
    public static final int SQLCODE_WARNING_CURSOR = 4097;
    private static final String SQLSTATE_WARNING_CURSOR = "01001";
    public static final int SQLCODE_WARNING_DISCONNECT = 4098;
    private static final String MESSAGE_WARNING_DISCONNECT = "Disconnect error";
    public static final int SQLCODE_WARNING_NULL_IN_SET = 4099;
    private static final String MESSAGE_WARNING_NULL_IN_SET = "NULL value eliminated in set function";
    public static final int SQLCODE_WARNING_STRING_TOO_BIG = 4100;
    private static final String MESSAGE_WARNING_STRING_TOO_BIG = "String data, right truncated";
    public static final int SQLCODE_WARNING_COLUMN_COUNT_MISMATCH = 4101;
    private static final String MESSAGE_WARNING_COLUMN_COUNT_MISMATCH = "Insufficient item descriptor areas";
    public static final int SQLCODE_WARNING_NO_PRIVILEGE_TO_REVOKE = 4102;
    private static final String MESSAGE_WARNING_NO_PRIVILEGE_TO_REVOKE = "Privilege not revoked";
    public static final int SQLCODE_WARNING_NO_PRIVILEGE_TO_GRANT = 4103;
    private static final String MESSAGE_WARNING_NO_PRIVILEGE_TO_GRANT = "Privilege not granted";
    public static final int SQLCODE_WARNING_NUMERIC_PADDING = 4104;
    private static final String MESSAGE_WARNING_NUMERIC_PADDING = "Implicit zero-bit padding";
    public static final int SQLCODE_WARNING_FUNCTION_TOO_BIG = 4105;
    private static final String MESSAGE_WARNING_FUNCTION_TOO_BIG = "Search condition too long for info schema";
    public static final int SQLCODE_WARNING_VIEW_TOO_BIG = 4106;
    private static final String MESSAGE_WARNING_VIEW_TOO_BIG = "Query expression too long for info schema";
    /**
     * These warning codes have SQLSTATEs that sqlStateFor returns, so any warning built through
     * createSqlWarning with one of them carries that state.
     */
    public static final int SQLCODE_WARNING_INVALID_ACTION_CODE = 5159;
    private static final String SQLSTATE_WARNING_INVALID_ACTION_CODE = "01427";
    public static final int SQLCODE_WARNING_DOUBLE_COLUMN = 5160;
    private static final String SQLSTATE_WARNING_DOUBLE_COLUMN = "01428";
    public static final int SQLCODE_WARNING_TABLE_DROPPED = 5161;
    private static final String SQLSTATE_WARNING_TABLE_DROPPED = "01429";
    /**
     * Shares the state "01429" with SQLCODE_WARNING_TABLE_DROPPED, so the SQLSTATE alone cannot
     * tell these two warnings apart; callers must check the error code.
     */
    public static final int SQLCODE_WARNING_SIZE_MISMATCH = 5168;
    private static final String SQLSTATE_WARNING_SIZE_MISMATCH = "01429";
    public static final int SQLCODE_WARNING_EXPIRE = 5174;
    private static final String SQLSTATE_WARNING_EXPIRE = "01436";
    public static final int SQLCODE_ERROR_DESCRIPTOR_USE_FAILURE = 28678;
    private static final String SQLSTATE_ERROR_DESCRIPTOR_USE_FAILURE = "07006";
    public static final int SQLCODE_ERROR_COLUMN_NOT_LISTED = 28679;
    private static final String MESSAGE_ERROR_COLUMN_NOT_LISTED = "Using clause required for result fields";
    public static final int SQLCODE_ERROR_INVALID_COLUMN_COUNT = 28680;
    private static final String MESSAGE_ERROR_INVALID_COLUMN_COUNT = "Invalid descriptor count";
    public static final int SQLCODE_ERROR_INVALID_COLUMN_DESCRIPTOR = 28681;
    private static final String MESSAGE_ERROR_INVALID_COLUMN_DESCRIPTOR = "Invalid descriptor index";
    /**
     * SQLCODE_ERROR_COULD_NOT_CONNECT is the code thrown by every URL parsing failure in
     * parseDatabaseName and by a failed driver load in connectWithDriver; sqlStateFor maps it to
     * "08000".
     */
    public static final int SQLCODE_ERROR_COULD_NOT_CONNECT = 32768;
    private static final String SQLSTATE_ERROR_COULD_NOT_CONNECT = "08000";
    public static final int SQLCODE_ERROR_COULD_NOT_CONNECT_CLIENT = 32769;
    private static final String MESSAGE_ERROR_COULD_NOT_CONNECT_CLIENT = "Client unable to establish connection";
    public static final int SQLCODE_ERROR_CONNECTION_NAME_IN_USE = 32770;
    private static final String MESSAGE_ERROR_CONNECTION_NAME_IN_USE = "Connection name in use";
    public static final int SQLCODE_ERROR_CONNECTION_DOES_NOT_EXIST = 32771;
    private static final String SQLSTATE_ERROR_CONNECTION_DOES_NOT_EXIST = "08003";
    public static final int SQLCODE_ERROR_SERVER_REJECTED_CONNECTION = 32772;
    private static final String MESSAGE_ERROR_SERVER_REJECTED_CONNECTION = "Server rejected the connection";
    public static final int SQLCODE_ERROR_CONNECTION_FAILURE = 32774;
    private static final String MESSAGE_ERROR_CONNECTION_FAILURE = "Connection failure";
    public static final int SQLCODE_ERROR_TRANSACTION_FAILURE = 32775;
    private static final String SQLSTATE_ERROR_TRANSACTION_FAILURE = "08007";
    /**
     * Code 40960 is the only code for which newSqlException builds a
     * SQLFeatureNotSupportedException rather than a plain SQLException.
     */
    public static final int SQLCODE_ERROR_SYNTAX_OR_ACCESS = 40960;
    private static final String SQLSTATE_ERROR_SYNTAX_OR_ACCESS = "";
    public static final int SQLCODE_ERROR_FEATURE_NOT_SUPPORTED = 40961;
    private static final String SQLSTATE_ERROR_FEATURE_NOT_SUPPORTED = "";
    public static final int SQLCODE_ERROR_CARDINALITY_VIOLATION = 135168;
    private static final String MESSAGE_ERROR_CARDINALITY_VIOLATION = "Cardinality violation";
    public static final int SQLCODE_ERROR_CHECK_CONSTRAINT_VIOLATION = 135169;
    private static final String SQLSTATE_ERROR_CHECK_CONSTRAINT_VIOLATION = "";
    /**
     * getConversionException and parseCryptMethod both raise this code, which sqlStateFor maps to
     * "22000".
     */
    public static final int SQLCODE_ERROR_DATA_EXCEPTION = 139264;
    private static final String SQLSTATE_ERROR_DATA_EXCEPTION = "22000";
    public static final int SQLCODE_ERROR_STRING_TOO_BIG = 139265;
    private static final String MESSAGE_ERROR_STRING_TOO_BIG = "String data, right truncated";
    public static final int SQLCODE_ERROR_NO_NULL_INDICATOR = 139266;
    private static final String MESSAGE_ERROR_NO_NULL_INDICATOR = "Indicator variable required but not supplied";
    public static final int SQLCODE_ERROR_NUMERIC_OVERFLOW = 139267;
    private static final String MESSAGE_ERROR_NUMERIC_OVERFLOW = "Numeric value out of range";
    public static final int SQLCODE_ERROR_INVALID_ASSIGNMENT = 139269;
    private static final String MESSAGE_ERROR_INVALID_ASSIGNMENT = "Error in assignment";
    public static final int SQLCODE_ERROR_INVALID_TIME_FORMAT = 139271;
    private static final String MESSAGE_ERROR_INVALID_TIME_FORMAT = "Invalid datetime format ";
    public static final int SQLCODE_ERROR_INVALID_DATETIME_FIELD = 139272;
    private static final String MESSAGE_ERROR_INVALID_DATETIME_FIELD = "Datetime field overflow";
    public static final int SQLCODE_ERROR_INVALID_TIME_ZONE_VALUE = 139273;
    private static final String MESSAGE_ERROR_INVALID_TIME_ZONE_VALUE = "Invalid time zone displacement value";
    public static final int SQLCODE_ERROR_INVALID_SUBSTRING = 139281;
    private static final String MESSAGE_ERROR_INVALID_SUBSTRING = "Substring error";
    public static final int SQLCODE_ERROR_DIVISION_BY_ZERO = 139282;
    private static final String MESSAGE_ERROR_DIVISION_BY_ZERO = "Division by zero";
    public static final int SQLCODE_ERROR_INVALID_INTERVAL_FORMAT = 139285;
    private static final String MESSAGE_ERROR_INVALID_INTERVAL_FORMAT = "Interval field overflow";
    public static final int SQLCODE_ERROR_INVALID_CHARACTER = 139288;
    private static final String MESSAGE_ERROR_INVALID_CHARACTER = "Invalid character value for cast specification";
    public static final int SQLCODE_ERROR_INVALID_ESCAPE_CHARACTER = 139289;
    private static final String SQLSTATE_ERROR_INVALID_ESCAPE_CHARACTER = "22019";
    public static final int SQLCODE_ERROR_INVALID_CHARACTER_IN_STREAM = 139297;
    private static final String MESSAGE_ERROR_INVALID_CHARACTER_IN_STREAM = "Character not in repertoire";
    public static final int SQLCODE_ERROR_INDICATOR_OVERFLOW = 139298;
    private static final String MESSAGE_ERROR_INDICATOR_OVERFLOW = "Indicator overflow";
    public static final int SQLCODE_ERROR_INVALID_INDICATOR = 139299;
    private static final String SQLSTATE_ERROR_INVALID_INDICATOR = "22023";
    public static final int SQLCODE_ERROR_UTERMINATED_STRING = 139300;
    private static final String MESSAGE_ERROR_UTERMINATED_STRING = "Unterminated C string";
    public static final int SQLCODE_ERROR_INVALID_ESCAPE_SEQUENCE = 139301;
    private static final String MESSAGE_ERROR_INVALID_ESCAPE_SEQUENCE = "Invalid escape sequence";
    public static final int SQLCODE_ERROR_STRING_TOO_SHORT = 139302;
    private static final String MESSAGE_ERROR_STRING_TOO_SHORT = "String data, length mismatch ";
    public static final int SQLCODE_ERROR_INVALID_TRIM = 139303;
    private static final String MESSAGE_ERROR_INVALID_TRIM = "Trim error";
    public static final int SQLCODE_ERROR_STATEMENT_VIOLATION = 143360;
    private static final String SQLSTATE_ERROR_STATEMENT_VIOLATION = "23000";
    public static final int SQLCODE_ERROR_CURSOR_STATE = 147456;
    private static final String SQLSTATE_ERROR_CURSOR_STATE = "24000";
    public static final int SQLCODE_ERROR_TRANSACTION_STATE = 151552;
    private static final String SQLSTATE_ERROR_TRANSACTION_STATE = "25000";
    public static final int SQLCODE_ERROR_TRANSACTION_ROLLBACK = 155648;
    private static final String SQLSTATE_ERROR_TRANSACTION_ROLLBACK = "26000";
    public static final int SQLCODE_ERROR_TRIGGER_CONSTRAINT_VIOLATION = 159744;
    private static final String MESSAGE_ERROR_TRIGGER_CONSTRAINT_VIOLATION = "Triggered data change violation";
    public static final int SQLCODE_ERROR_NEED_AUTHORIZATION = 163840;
    private static final String SQLSTATE_ERROR_NEED_AUTHORIZATION = "28000";
    public static final int SQLCODE_ERROR_SYNTAX_ERROR = 172032;
    private static final String SQLSTATE_ERROR_SYNTAX_ERROR = "";
    public static final int SQLCODE_ERROR_EXISTS_PRIVILEGE_DESCRIPTOR = 176128;
    private static final String MESSAGE_ERROR_EXISTS_PRIVILEGE_DESCRIPTOR = "Dependent privilege descriptors still exist";
    public static final int SQLCODE_ERROR_INVALID_CHARACTER_SET = 180224;
    private static final String MESSAGE_ERROR_INVALID_CHARACTER_SET = "Invalid character set name";
    public static final int SQLCODE_ERROR_ARITHMETIC_OVERFLOW = 184320;
    private static final String SQLSTATE_ERROR_ARITHMETIC_OVERFLOW = "";
    public static final int SQLCODE_ERROR_USER_DEFINED_EXCEPTION = 188416;
    private static final String SQLSTATE_ERROR_USER_DEFINED_EXCEPTION = "";
    public static final int SQLCODE_ERROR_CURSOR_CLOSED = 212992;
    private static final String SQLSTATE_ERROR_CURSOR_CLOSED = "34000";
    public static final int SQLCODE_ERROR_AMBIGUOUS_CURSOR_NAME = 245760;
    private static final String SQLSTATE_ERROR_AMBIGUOUS_CURSOR_NAME = "";
    public static final int SQLCODE_ERROR_INVALID_CURSOR_POSITION = 213249;
    private static final String SQLSTATE_ERROR_INVALID_CURSOR_POSITION = "";
    public static final int SQLCODE_ERROR_CURSOR_COLUMN_SIZE_MISMATCH = 213250;
    private static final String SQLSTATE_ERROR_CURSOR_COLUMN_SIZE_MISMATCH = "34102";
    public static final int SQLCODE_ERROR_NULL_DATA = 213251;
    private static final String SQLSTATE_ERROR_NULL_DATA = "34103";
    public static final int SQLCODE_ERROR_CURSOR_SIZE_MISMATCH = 213252;
    private static final String SQLSTATE_ERROR_CURSOR_SIZE_MISMATCH = "34104";
    public static final int SQLCODE_ERROR_DUPLICATE_CURSOR = 217346;
    private static final String SQLSTATE_ERROR_DUPLICATE_CURSOR = "";
    public static final int SQLCODE_ERROR_DUPLICATE_STATEMENT = 217353;
    private static final String SQLSTATE_ERROR_DUPLICATE_STATEMENT = "";
    public static final int SQLCODE_ERROR_INVALID_CONNECTION = 249856;
    private static final String SQLSTATE_ERROR_INVALID_CONNECTION = "";
    public static final int SQLCODE_ERROR_SQL_CONNECTION_EXCEPTION = 258048;
    private static final String SQLSTATE_ERROR_SQL_CONNECTION_EXCEPTION = "";
    public static final int SQLCODE_ERROR_INVALID_TRANSACTION_STATE = 262144;
    private static final String SQLSTATE_ERROR_INVALID_TRANSACTION_STATE = "40000";
    public static final int SQLCODE_ERROR_SYNTAX_EXCEPTION = 270336;
    private static final String SQLSTATE_ERROR_SYNTAX_EXCEPTION = "42000";
    public static final int SQLCODE_ERROR_FEAUTRE_NOT_SOLVED = 270337;
    /**
     * This state is public, unlike the other SQLSTATE constants, so other classes can read it
     * directly.
     */
    public static final String SQLSTATE_ERROR_FEATURE_NOT_SOLVED = "42001";
    public static final int SQLCODE_ERROR_PRIVILEGE_NOT_CHANGEABLE = 270338;
    private static final String SQLSTATE_ERROR_PRIVILEGE_NOT_CHANGEABLE = "42002";
    public static final int SQLCODE_ERROR_PRIVILEGE_NOT_FOUND = 270339;
    private static final String SQLSTATE_ERROR_PRIVILEGE_NOT_FOUND = "42003";
    public static final int SQLCODE_ERROR_WITH_CHECK_OPTION_VIOLATION = 274193;
    private static final String SQLSTATE_ERROR_WITH_CHECK_OPTION_VIOLATION = "";
    /**
     * driverError uses the literal 393216 rather than this constant; sqlStateFor maps it to
     * "60000".
     */
    public static final int SQLCODE_ERROR_DRIVER_ERROR = 393216;
    private static final String SQLSTATE_ERROR_DRIVER_ERROR = "60000";
    public static final int SQLCODE_ERROR_EXTERNAL_ROUTING = 397312;
    private static final String SQLSTATE_ERROR_EXTERNAL_ROUTING = "61000";
    public static final int SQLCODE_ERROR_ORA_EXTENSION_ERROR = 401408;
    private static final String MESSAGE_ERROR_ORA_EXTENSION_ERROR = "Multi-threaded server and detached process errors";
    public static final int SQLCODE_ERROR_ORA_FILE_ERROR = 409600;
    private static final String MESSAGE_ERROR_ORA_FILE_ERROR = "Control file, database file, and redo file errors; archival and media recovery errors";
    public static final int SQLCODE_ERROR_ORA_LICENSE_ERROR = 421888;
    private static final String MESSAGE_ERROR_ORA_LICENSE_ERROR = "Licensing errors";
    public static final int SQLCODE_ERROR_OUT_OF_MEMORY = 532736;
    private static final String MESSAGE_ERROR_OUT_OF_MEMORY = "Out of memory (could not allocate)";
    public static final int SQLCODE_ERROR_ORA_INCONSISTENT_UNIT_CURSOR_MISMATCH = 532737;
    private static final String MESSAGE_ERROR_ORA_INCONSISTENT_UNIT_CURSOR_MISMATCH = "Inconsistent cursor cache: unit cursor/global cursor mismatch";
    public static final int SQLCODE_ERROR_ORA_INCONSISTENT_NO_CURSOR = 532738;
    private static final String MESSAGE_ERROR_ORA_INCONSISTENT_NO_CURSOR = "Inconsistent cursor cache: no global cursor entry";
    public static final int SQLCODE_ERROR_ORA_INCONSISTENT_ENTRY = 532739;
    private static final String MESSAGE_ERROR_ORA_INCONSISTENT_ENTRY = "Inconsistent cursor cache: out of range cursor cache reference";
    public static final int SQLCODE_ERROR_ORA_INCONSISTENT_CURSOR_NO_UNIT_CURSOR = 532740;
    private static final String MESSAGE_ERROR_ORA_INCONSISTENT_CURSOR_NO_UNIT_CURSOR = "Inconsistent host cache: no cursor cache available";
    public static final int SQLCODE_ERROR_ORA_INCONSISTENT_NO_FREE_CURSOR = 532741;
    private static final String MESSAGE_ERROR_ORA_INCONSISTENT_NO_FREE_CURSOR = "Inconsistent cursor cache: global cursor not found";
    public static final int SQLCODE_ERROR_ORA_INCONSISTENT_INVALID_CURSOR_NUMBER = 532742;
    private static final String MESSAGE_ERROR_ORA_INCONSISTENT_INVALID_CURSOR_NUMBER = "Inconsistent cursor cache: invalid Oracle cursor number";
    public static final int SQLCODE_ERROR_RUNTIME_LIBRARY_OLD = 532743;
    private static final String MESSAGE_ERROR_RUNTIME_LIBRARY_OLD = "Program too old for runtime library";
    public static final int SQLCODE_ERROR_INVALID_DESCRIPTOR = 532744;
    private static final String MESSAGE_ERROR_INVALID_DESCRIPTOR = "Invalid descriptor passed to runtime library";
    public static final int SQLCODE_ERROR_ORA_INCONSISTENT_HOST_REFERENCE = 532745;
    private static final String MESSAGE_ERROR_ORA_INCONSISTENT_HOST_REFERENCE = "Inconsistent host cache: host reference is out of range";
    public static final int SQLCODE_ERROR_ORA_INCONSISTENT_INVALID_HOST_CACHE_ENTRY = 532752;
    private static final String MESSAGE_ERROR_ORA_INCONSISTENT_INVALID_HOST_CACHE_ENTRY = "Inconsistent host cache: invalid host cache entry type";
    public static final int SQLCODE_ERROR_ORA_CONNECTION_REQUIRED = 655616;
    private static final String SQLSTATE_ERROR_ORA_CONNECTION_REQUIRED = "";
    public static final int SQLCODE_ERROR_ORA_BIND_NOT_PERMITTED = 721152;
    private static final String SQLSTATE_ERROR_ORA_BIND_NOT_PERMITTED = "";
    public static final int SQLCODE_ERROR_ORA_INVALID_PROCEDURE_NAME = 721408;
    private static final String SQLSTATE_ERROR_ORA_INVALID_PROCEDURE_NAME = "";
    public static final int SQLCODE_ERROR_ORA_FETCH_TOO_BIG = 786688;
    private static final String SQLSTATE_ERROR_ORA_FETCH_TOO_BIG = "";
    public static final int SQLCODE_ERROR_ORA_INVALID_CURSOR = 786689;
    private static final String SQLSTATE_ERROR_ORA_INVALID_CURSOR = "";
    public static final int SQLCODE_ERROR_ORA_MODE_CLIENT_ONLY = 786690;
    private static final String SQLSTATE_ERROR_ORA_MODE_CLIENT_ONLY = "";
    public static final int SQLCODE_ERROR_ORA_MODE_SERVER_ONLY = 786691;
    private static final String SQLSTATE_ERROR_ORA_MODE_SERVER_ONLY = "";
    public static final int SQLCODE_ERROR_ORA_DESCRIBE_MISMATCH = 786692;
    private static final String SQLSTATE_ERROR_ORA_DESCRIBE_MISMATCH = "";
    public static final int SQLCODE_ERROR_ORA_MISSING_INDICATOR = 786693;
    private static final String SQLSTATE_ERROR_ORA_MISSING_INDICATOR = "";
    public static final int SQLCODE_ERROR_ORA_PROCEDURE_INVALID = 786694;
    private static final String SQLSTATE_ERROR_ORA_PROCEDURE_INVALID = "";
    public static final int SQLCODE_ERROR_ORA_INDEX_IN_USING_INVALID = 786710;
    private static final String SQLSTATE_ERROR_ORA_INDEX_IN_USING_INVALID = "";
    public static final int SQLCODE_ERROR_ORA_DATATABLE_TOO_BIG = 786950;
    private static final String SQLSTATE_ERROR_ORA_DATATABLE_TOO_BIG = "";
    public static final int SQLCODE_ERROR_ORA_SQLDATA = 629145;
    private static final String SQLSTATE_ERROR_ORA_SQLDATA = "99999";
    /**
     * A name's position in this array is its SERVER_TYPE_* value, and findServerType returns that
     * position; for example "RMIServer" sits at 3, which equals SERVER_TYPE_RMI.
     */
    public static final String serverTypeNames[] = {
	"", "TCPServer", "UDPServer", "RMIServer", "HTTPServer", "FileProxy"
    };
    public static final int SERVER_TYPE_NONE = 0;
    public static final int SERVER_TYPE_TCP = 1;
    public static final int SERVER_TYPE_UDP = 2;
    public static final int SERVER_TYPE_RMI = 3;
    public static final int SERVER_TYPE_HTTP = 4;
    public static final int SERVER_TYPE_FILE_PROXY = 5;
    /**
     * The TCP client type is negative and has no slot in serverTypeNames; findServerType returns
     * it only for the name "TCPCLIENT".
     */
    public static final int SERVER_TYPE_TCP_CLIENT = -1;
    /**
     * 0x1000 is 4096 bytes, half of LARGE_BUFFER_SIZE.
     */
    public static final int DEFAULT_BUFFER_SIZE = 0x1000;
    public static final int LARGE_BUFFER_SIZE = 8192;
    public static final String EMPTY_A = "";
    public static final String EMPTY_B = "";
    public static final String EMPTY_C = "";
    public static final String EMPTY_D = "";
    /**
     * detectJavaVendor returns the literals 1, 2 or 3, which line up with VENDOR_TYPE_1 to
     * VENDOR_TYPE_3; isVendorType1 tests for 1.
     */
    public static final int VENDOR_TYPE_0 = 0;
    public static final int VENDOR_TYPE_1 = 1;
    public static final int VENDOR_TYPE_2 = 2;
    public static final int VENDOR_TYPE_3 = 3;
    // Each row: name, URL prefix, driver class name and, for main drivers, a description
    public static final String driverTable[][] = {
	{"hxtt:remote", "", "com.valsalia.sql.remote.RemoteDriver",
	"Remote Access"},
	{"", "", "",
	""},
	{"", "", ""},
	{"Text", "", "com.valsalia.sql.text.TextDriver",
	"raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
	{"", "", ""},
	{"CSV", "", "com.valsalia.sql.text.TextDriver",
	"raw data, flat text, CSV file, TSV file, PSV file, fixed-length, and variable-length binary file"},
	{"", "", ""},
	{"Paradox", "jdbc:paradox:", "com.valsalia.sql.paradox.ParadoxDriver",
	"Paradox version from 3.0, 3.5, 4.x, 5.x, 7.x to 11.x"},
	{"hxtt:paradox", "", "com.valsalia.sql.paradox.EmbeddedDriver"},
	{"Access", "jdbc:access:", "com.valsalia.sql.access.AccessDriver",
	"MS Access 95/97/2000/XP/2002/2003/2007/2010/2013/2016"},
	{"hxtt:access", "", "com.valsalia.sql.access.EmbeddedDriver"},
	{"", "", "",
	""},
	{"", "", ""},
	{"", "", "", ""},
	{"", "", ""},
	{"Cobol", "", "com.valsalia.sql.cobol.CobolDriver", "Cobol format database"},
	{"", "", ""},
	{"", "", "", ""},
	{"", "", ""},
	{"", "", "",
	""},
	{"", "", ""},
	{"", "", null, ""}, {"", "", null}
    };
    /**
     * detectOs returns these values as literals, and getLineSeparatorBytes, isPosixOs, isOsMac,
     * isOsWindows and isOtherOs compare osType against the same literal numbers rather than these
     * names.
     */
    public static final int OS_TYPE_0 = 0;
    public static final int OS_TYPE_1 = 1;
    public static final int OS_TYPE_2 = 2;
    public static final int OS_TYPE_3 = 3;
    public static final int OS_TYPE_4 = 4;
    public static final int OS_TYPE_5 = 5;
    public static final int OS_TYPE_6 = 6;
    public static final int OS_TYPE_7 = 7;
    public static final int OS_TYPE_8 = 8;
    public static final int OS_TYPE_9 = 9;
    public static final int OS_TYPE_10 = 10;
    public static final int OS_TYPE_11 = 11;
    public static final int OS_TYPE_12 = 12;
    public static final int OS_TYPE_13 = 13;
    public static final int OS_TYPE_14 = 14;
    public static final int OS_TYPE_15 = 15;
    public static final int OS_TYPE_16 = 16;
    public static final int OS_TYPE_17 = 17;
    public static final int OS_TYPE_18 = 18;
    public static final int OS_TYPE_19 = 19;
    public static final int OS_TYPE_20 = 20;
    public static final int OS_TYPE_21 = 21;
    public static final int OS_TYPE_22 = 22;
    public static final int PLAIN_0 = 0;
    public static final int PLAIN_1 = 1;
    public static final int emptyIntTable[][] = new int[][]{};
    /**
     * Holds one lazily created Driver per driverTable row, indexed the same way. It must be
     * declared after driverTable, because static fields initialize in textual order and its length
     * comes from that table. Slots 3 and 5, and slots 4 and 6, are filled together with one shared
     * instance.
     */
    private static Driver drivers[] = new Driver[driverTable.length];
    public static final int PROTOCOL_1 = 1;
    public static final int PROTOCOL_2 = 2;
    public static final int PROTOCOL_3 = 3;
    public static final int PROTOCOL_4 = 4;
    /**
     * detectJavaVersion returns one of these; 11 appears twice, so JAVA_VERSION_11 and
     * JAVA_VERSION_11_ALT cannot be told apart.
     */
    public static final int JAVA_VERSION_11 = 11;
    public static final int JAVA_VERSION_11_ALT = 11;
    public static final int JAVA_VERSION_12 = 12;
    public static final int JAVA_VERSION_13 = 13;
    public static final int JAVA_VERSION_14 = 14;
    public static final int JAVA_VERSION_15 = 15;
    public static final int JAVA_VERSION_16 = 16;
    public static final int JAVA_VERSION_17 = 17;
    public static final int JAVA_VERSION_18 = 18;
    /**
     * Computed once during class initialization; because the JAVA_VERSION_* values are
     * compile-time constants, they are already usable when this initializer runs.
     */
    public static final int javaVersion =  detectJavaVersion();
    /**
     * getLineSeparatorBytes hands out this array and the two private ones below directly, so a
     * caller that writes into the returned array changes it for every later caller.
     */
    public static final byte crlfBytes[] = {
	13, 10
    };
    private static final byte crBytes[] = {
	13
    };
    private static final byte lfBytes[] = {
	10
    };
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    /**
     * Set once at class initialization from the running JVM's vendor property; isVendorType1 is
     * the only reader shown.
     */
    private static final int vendorTypeSeed = detectJavaVendor();
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    private static final int OPTION_3 = 3;
    private static final int OPTION_4 = 4;
    private static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_7 = 7;
    private static final int OPTION_8 = 8;
    private static final int OPTION_9 = 9;
    private static final int OPTION_10 = 10;
    private static final int OPTION_11 = 11;
    private static final int OPTION_12 = 12;
    private static final int OPTION_13 = 13;
    private static final int OPTION_14 = 14;
    private static final int OPTION_15 = 15;
    private static final int OPTION_16 = 16;
    private static final int OPTION_17 = 17;
    public static final int OPTION_18 = 18;
    /**
     * Detected once at class initialization and never reassigned, so every OS query below gives
     * the same answer for the life of the class.
     */
    private static final int osType = detectOs();

    /**
     * Builds the message "Failed to get <s> from <class>: <value>" with code 139264 (state
     * "22000"). A byte[] value is turned into text with the platform default charset, any other
     * object with toString, and null is written as "null". For example, an Integer 5 and s "Date"
     * give "Failed to get Date from java.lang.Integer: 5".
     */
    public static final SQLException getConversionException(Object obj, String s) {
        String s1;
        if (obj instanceof byte[]) {
            s1 = new String((byte[]) obj);
        } else {
            s1 = obj != null ? obj.toString() : "null";
        }
        return newSqlException((new StringBuilder("Failed to get ")).append(s).append(" from ").append(obj != null ? obj.getClass().getName() : "null").append(": ").append(s1).toString(), SQLCODE_ERROR_DATA_EXCEPTION);
    }

    /**
     * Maps an error code to its SQLSTATE with a literal switch; any code not listed, including
     * SQLCODE_SUCCESS and SQLCODE_WARNING, falls to the default. For example, 32771 gives "08003"
     * and 5168 gives "01429". Every exception and warning factory below gets its state here.
     */
    public static final String sqlStateFor(int i) {
        String s;
        switch (i) {
        default:
            s = "";
            break;

        case 5159:
            s = "01427";
            break;

        case 5160:
            s = "01428";
            break;

        case 5161:
            s = "01429";
            break;

        case 5168:
            s = "01429";
            break;

        case 5174:
            s = "01436";
            break;

        case 4097:
            s = "01001";
            break;

        case 40960:
            s = "";
            break;

        case 40961:
            s = "";
            break;

        case 32768:
            s = "08000";
            break;

        case 32771:
            s = "08003";
            break;

        case 32775:
            s = "08007";
            break;

        case 139264:
            s = "22000";
            break;

        case 139289:
            s = "22019";
            break;

        case 270336:
            s = "42000";
            break;

        case 270337:
            s = "42001";
            break;

        case 270338:
            s = "42002";
            break;

        case 270339:
            s = "42003";
            break;

        case 655616:
            s = "";
            break;

        case 721152:
            s = "";
            break;

        case 721408:
            s = "";
            break;

        case 786688:
            s = "";
            break;

        case 786689:
            s = "";
            break;

        case 786690:
            s = "";
            break;

        case 786691:
            s = "";
            break;

        case 786692:
            s = "";
            break;

        case 786693:
            s = "";
            break;

        case 786694:
            s = "";
            break;

        case 786710:
            s = "";
            break;

        case 786950:
            s = "";
            break;

        case 28678:
            s = "07006";
            break;

        case 212992:
            s = "34000";
            break;

        case 245760:
            s = "";
            break;

        case 213249:
            s = "";
            break;

        case 213250:
            s = "34102";
            break;

        case 213251:
            s = "34103";
            break;

        case 213252:
            s = "34104";
            break;

        case 217346:
            s = "";
            break;

        case 217353:
            s = "";
            break;

        case 249856:
            s = "";
            break;

        case 258048:
            s = "";
            break;

        case 262144:
            s = "40000";
            break;

        case 393216:
            s = "60000";
            break;

        case 274193:
            s = "";
            break;

        case 147456:
            s = "24000";
            break;

        case 143360:
            s = "23000";
            break;

        case 163840:
            s = "28000";
            break;

        case 151552:
            s = "25000";
            break;

        case 155648:
            s = "26000";
            break;

        case 135169:
            s = "";
            break;

        case 172032:
            s = "";
            break;

        case 184320:
            s = "";
            break;

        case 188416:
            s = "";
            break;
        }
        return s;
    }

    /**
     * Code 40960 produces a SQLFeatureNotSupportedException, so callers can catch that subclass;
     * any other code produces a plain SQLException. Both carry the state from sqlStateFor and the
     * code itself as vendor code.
     */
    public static final SQLException newSqlException(String s, int i) {
        if (i == 40960) {
            return new SQLFeatureNotSupportedException(s, sqlStateFor(i), i);
        } else {
            return new SQLException(s, sqlStateFor(i), i);
        }
    }

    /**
     * Same as chainSqlException: the new exception copies the given one's code and links it as the
     * next exception.
     */
    public static final SQLException newSqlException(String s, SQLException sqlException) {
        return chainSqlException(s, sqlException);
    }

    /**
     * This overload returns an SQLException and simply defers to newSqlException; the
     * formatMessage(String, Throwable) overload below returns a String instead. create,
     * createException, sqlException and createSqlException(String, int) are further aliases with
     * the same result.
     */
    public static final SQLException formatMessage(String s, int i) {
        return newSqlException(s, i);
    }

    public static final SQLException create(String s, int i) {
        return newSqlException(s, i);
    }

    public static final SQLException createException(String s, int i) {
        return newSqlException(s, i);
    }

    /**
     * The throwable only supplies text to the message through formatMessage; createSqlException
     * does not set it as the exception's cause.
     */
    public static final SQLException newSqlExceptionWithCause(String s, Throwable throwable, int i) {
        return createSqlException(s, throwable, i);
    }

    public static final SQLException sqlException(String s, int i) {
        return newSqlException(s, i);
    }

    /**
     * The wrapper takes its error code, and so its SQLSTATE, from the inner exception, then links
     * the inner one with setNextException. A caller walking getNextException therefore reaches the
     * original, and the wrapper keeps the same code so catch logic keyed on codes still matches. A
     * null argument fails on getErrorCode.
     */
    public static final SQLException chainSqlException(String s, SQLException sqlException) {
        int i = sqlException.getErrorCode();
        SQLException sqlException1 = new SQLException(s, sqlStateFor(i), i);
        sqlException1.setNextException(sqlException);
        return sqlException1;
    }

    /**
     * Combines a prefix and a throwable into one text. If the throwable is null, s comes back
     * unchanged, null included. Otherwise s followed by ":" and a line separator is written first,
     * then the throwable's message. If both the message and s are null, the stack trace is written
     * instead. For example, "Open" with message "disk full" gives "Open:" plus a line break plus
     * "disk full"; "Open" with a null message gives only "Open:" and the line break.
     */
    public static final String formatMessage(String s, Throwable throwable) {
        if (throwable == null) {
            return s;
        }
        StringWriter stringwriter = new StringWriter();
        PrintWriter printwriter = new PrintWriter(stringwriter);
        if (s != null) {
            printwriter.println((new StringBuilder(String.valueOf(s))).append(":").toString());
        }
        if (throwable != null) {
            String s1 = throwable.getMessage();
            if (s1 != null) {
                printwriter.print(s1);
            } else if (s == null) {
                throwable.printStackTrace(printwriter);
            }
        }
        return stringwriter.getBuffer().toString();
    }

    /**
     * With no prefix, the message is the throwable's own message, or its full stack trace when
     * that message is null.
     */
    public static final SQLException toSqlException(Throwable throwable, int i) {
        return createSqlException(null, throwable, i);
    }

    /**
     * Message text comes from formatMessage(s, throwable), the state from sqlStateFor(i), and i
     * becomes the vendor code.
     */
    public static final SQLException createSqlException(String s, Throwable throwable, int i) {
        return new SQLException(formatMessage(s, throwable), sqlStateFor(i), i);
    }

    public static final SQLException createSqlException(String s, int i) {
        return newSqlException(s, i);
    }

    /**
     * The SQLSTATE is used as both the message and the state, so code 32768 yields an exception
     * whose message is "08000". A code the switch does not list gets the switch default in both
     * places.
     */
    public static final SQLException sqlExceptionForCode(int i) {
        String s = sqlStateFor(i);
        return new SQLException(s, s, i);
    }

    /**
     * The message joins a prefix, the row name driverTable[i][0], s, and the first element
     * returned by PathResolver.resolveResourcePath, with code 393216 (state "60000"). i must be a
     * valid row index, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public static final SQLException driverError(int i, String s) {
        return newSqlException((new StringBuilder(String.valueOf("".substring(0, Math.min(4, "".length())).toUpperCase()))).append(" ").append(driverTable[i][0]).append(" ").append(s).append(PathResolver.resolveResourcePath("")[0]).toString(), 393216);
    }

    /**
     * The warning's SQLSTATE comes from sqlStateFor, and the code is kept as its vendor code.
     */
    public static final SQLWarning createSqlWarning(String s, int i) {
        return new SQLWarning(s, sqlStateFor(i), i);
    }

    /**
     * Copies a whole exception chain into a warning chain with the same messages, states and
     * codes, so a chain A to B becomes warnings A' to B'. sqlwarning1 keeps the head while
     * sqlwarning moves along as the tail each new warning attaches to. The argument must not be
     * null.
     */
    public static final SQLWarning toSqlWarnings(SQLException sqlException) {
        SQLWarning sqlwarning = new SQLWarning(sqlException.getMessage(), sqlException.getSQLState(), sqlException.getErrorCode());
        SQLWarning sqlwarning1 = sqlwarning;
        sqlException = sqlException.getNextException();
        for (; sqlException != null; sqlException = sqlException.getNextException()) {
            sqlwarning.setNextWarning(new SQLWarning(sqlException.getMessage(), sqlException.getSQLState(), sqlException.getErrorCode()));
            sqlwarning = sqlwarning.getNextWarning();
        }

        return sqlwarning1;
    }

    /**
     * Like sqlExceptionForCode, the SQLSTATE serves as both message and state of the warning.
     */
    public static final SQLWarning sqlWarningForCode(int i) {
        String s = sqlStateFor(i);
        return new SQLWarning(s, s, i);
    }

    /**
     * Trims the name and compares it, ignoring case, with serverTypeNames; the position of the
     * first match is the result, so " http " gives 4. Because s is reassigned to its trimmed form,
     * " tcpclient " also reaches the TCPCLIENT test and gives -1. Null or an unknown name gives 0,
     * SERVER_TYPE_NONE.
     */
    public static final int findServerType(String s) {
        if (s != null) {
            s = s.trim();
            for (int i = 0; i < serverTypeNames.length; i++) {
                if (serverTypeNames[i].equalsIgnoreCase(s)) {
                    return i;
                }
            }

        }
        if ("TCPCLIENT".equalsIgnoreCase(s)) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Linear, case-insensitive search on each row's name column. Null returns -1, but a name with
     * no match leaves the loop at driverTable.length, not -1; for example "nosuch" returns the
     * table length. loadDriver and connectWithDriver both treat either value as out of range, so
     * connectWithDriver falls back to DriverManager for them.
     */
    public static int findDriverIndex(String s) {
        int i = -1;
        if (s != null) {
            for (i = 0; i < driverTable.length && !s.equalsIgnoreCase(driverTable[i][0]); i++) {
            }
        }
        return i;
    }

    /**
     * Creates the row's Driver by reflection, but only when the index is in range, the slot is
     * still empty and the row has a class name, so the last two rows, whose class name is null,
     * are skipped. Any failure is swallowed and leaves the slot null, which connectWithDriver
     * later retries. Loading row 3 also fills slot 5 with the same instance, and loading 5 fills 3
     * (likewise 4 and 6), so the null check stops the partner being loaded a second time.
     */
    public static void loadDriver(int i) {
        if (i >= 0 && i < driverTable.length && drivers[i] == null && driverTable[i][2] != null) {
            try {
                drivers[i] = (Driver)Class.forName(driverTable[i][2]).newInstance();
                switch (i) {
                case 3: // '\003'
                case 4: // '\004'
                    drivers[i + 2] = drivers[i];
                    break;

                case 5: // '\005'
                case 6: // '\006'
                    drivers[i - 2] = drivers[i];
                    break;
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Returns on the first row, in table order, whose URL prefix the lower-cased URL starts with;
     * that row's driver is loaded and its config built. A null URL, no matching row, or an
     * SQLException thrown while parsing all give null, so callers cannot tell a malformed URL from
     * an unknown one.
     */
    public static ConnectionConfig parseDriverUrl(String s) {
        if (s != null) {
            try {
                for (int i = 0; i < driverTable.length; i++) {
                    if (s.toLowerCase().startsWith(driverTable[i][1])) {
                        loadDriver(i);
                        return createUrlInfo(i, s, null);
                    }
                }

            } catch (SQLException sqlexception) {
                return null;
            }
        }
        return null;
    }

    /**
     * Rows 3 and 4 move to rows 5 and 6 when the URL also carries the prefix of those rows. The
     * caller's Properties become defaults of a fresh Properties object, so the host, port and
     * query values that parseDatabaseName sets go into the new object and leave the caller's
     * untouched. s1 is the URL unless the properties hold an override under the key
     * getPropertyOrDefault reads.
     */
    public static ConnectionConfig createUrlInfo(int i, String s, Properties properties) throws SQLException {
        switch (i) {
        case 3: // '\003'
        case 4: // '\004'
            if (matchesUrlPrefix(i + 2, s)) {
                i += 2;
            }
            break;
        }
        Properties properties1 = new Properties(properties);
        String s1 = getPropertyOrDefault(properties1, s);
        String s2 = parseDatabaseName(i, s, properties1, s1);
        return new ConnectionConfig(i, s1, properties1, s2);
    }

    /**
     * Only the URL is lower-cased, not the table prefix, so a prefix containing capitals could
     * never match. A null URL gives false.
     */
    public static boolean matchesUrlPrefix(int i, String s) throws SQLException {
        return s != null && s.toLowerCase().startsWith(getUrlPrefix(i));
    }

    /**
     * Properties.getProperty searches the defaults chain as well and returns s when the key is
     * absent everywhere.
     */
    public static final String getPropertyOrDefault(Properties properties, String s) {
        return properties.getProperty("", s);
    }

    /**
     * Returns the database part of the URL and writes host, port and query parameters into
     * properties as a side effect. If an override is already present under the key read first, it
     * is returned as is and the URL is not parsed at all.
     */
    public static String parseDatabaseName(int i, String s, Properties properties, String s1) throws SQLException {
        String s2 = properties.getProperty("", null);
        if (s2 == null) {
            // Assumes s starts with this row's prefix, which the prefix matching in parseDriverUrl
            // and createUrlInfo ensures.
            int j = getUrlPrefix(i).length();
            // A URL made of the bare prefix has no database part, so the "database" property must
            // supply it; if that is missing too, the call fails with code 32768.
            if (j == s.length()) {
                if (properties != null) {
                    s2 =  properties.getProperty("database");
                }
                if (s2 == null) {
                    throw newSqlException((new StringBuilder("Invalid JDBC URL: ")).append(s1).append(" without database information").toString(), SQLCODE_ERROR_COULD_NOT_CONNECT);
                }
            } else {
                // Because the branch above handles an exact-length URL, this remainder is never
                // empty, so charAt(0) below is safe.
                s2 =  s.substring(j);
                // The length test above 2 leaves at least one character after "//" is removed, so
                // charAt(0) on the next line cannot fail.
                if (s2.length() > 2 && s2.startsWith("//")) {
                    s2 =  s2.substring(2);
                    // "///path" is read as a local path and gives "path"; "///" alone leaves "/"
                    // and then "".
                    if (s2.charAt(0) == '/') {
						if (s2.length() == 1) {
							s2 = "";
						} else {
							s2 = s2.substring(1);
						}
                    } else  {
                        // Parses "host:port/rest". For "//db1:6123/data/x.mdb" the remainder is
                        // "db1:6123/data/x.mdb", so k is 3, l is 8, the host is "db1", the port
                        // 6123, and the result "data/x.mdb". With no colon at all (k below 0), the
                        // remainder is kept whole as the result.
                        int k = s2.indexOf(':');
                        if (k > 0) {
                            int l = s2.indexOf('/');
                            // Also catches l == -1, a port with no following slash, which would
                            // otherwise make the substring(k + 1, l) call below throw.
                            if (l < k) {
                                throw newSqlException((new StringBuilder("Invalid JDBC URL: ")).append(s1).toString(), SQLCODE_ERROR_COULD_NOT_CONNECT);
                            }
                            String s4 =  s2.substring(0, k);
                            int j1 = -1;
                            try {
                                // A port that is not a number leaves j1 at -1, so the check below
                                // rejects it alongside zero and negative values; any positive int
                                // is accepted.
                                j1 = Integer.parseInt(s2.substring(k + 1, l));
                            } catch (NumberFormatException nfe) {
								/* intentionally left blank */
                            }
                            if (j1 <= 0) {
                                throw newSqlException((new StringBuilder("Invalid port number: ")).append(s2.substring(k + 1, l)).toString(), SQLCODE_ERROR_COULD_NOT_CONNECT);
                            }
                            // A URL ending right at the slash after the port gives an empty
                            // database name.
                            if (s2.length() <= l + 1) {
								s2 = "";
							} else {
								s2 = s2.substring(l + 1);
							}
                            // Host and port are stored as strings in the wrapping Properties, so
                            // they override any same-named defaults taken from the caller.
                            properties.setProperty("host", s4);
                            properties.setProperty("port", (new StringBuilder(String.valueOf(j1))).toString());
                        } else if (k == 0) {
                            throw newSqlException((new StringBuilder("Invalid JDBC URL: ")).append(s1).toString(), SQLCODE_ERROR_COULD_NOT_CONNECT);
                        }
                    }
                } else if (s2.charAt(0) == '/') {
					if (s2.length() == 1) {
						s2 = "";
					} else {
						s2 = s2.substring(1);
					}
                } else {
                    // Any other remainder must start with one of the accepted schemes, http, https
                    // and ftp among them, compared in lower case; otherwise the URL is rejected
                    // with code 32768.
                    String s3 =  s2.toLowerCase();
                    if (!s3.startsWith("http://") && !s3.startsWith("https://") && !s3.startsWith("ftp://") && !s3.startsWith("") && !s3.startsWith("")) {
                        throw newSqlException((new StringBuilder("Invalid Database URL: ")).append(s1).toString(), SQLCODE_ERROR_COULD_NOT_CONNECT);
                    }
                }
                // Splits off a query after "?", separated by ';' when any ';' is present and by
                // '&' otherwise. For "data.mdb?user=a;ro=true" it sets user=a and ro=true and
                // returns "data.mdb". A token with no '=' or with an empty key is skipped, and
                // "x=" stores x as an empty string. This runs after the host and port have been
                // taken out.
                int i1 = s2.indexOf("?");
                if (i1 > -1) {
                    String s5 =  s2.substring(i1 + 1);
                    StringTokenizer stringtokenizer;
                    if (s5.indexOf(';') >= 0) {
						stringtokenizer = new StringTokenizer(s5, ";");
					} else {
						stringtokenizer = new StringTokenizer(s5, "&");
					}
                    while (stringtokenizer.hasMoreTokens()) {
                        String s6 =  stringtokenizer.nextToken();
                        int k1 = s6.indexOf("=");
                        if (k1 > -1) {
                            String s7 =  s6.substring(0, k1);
                            String s8 =  s6.substring(k1 + 1);
                            if (s7.length() > 0 && s8.length() >= 0) {
								properties.setProperty(s7, s8);
							}
                        }
                    }
                    s2 =  s2.substring(0, i1);
                }
            }
        }
        return s2;
    }

    /**
     * No bounds check: an index outside driverTable throws ArrayIndexOutOfBoundsException.
     */
    protected static final String getUrlPrefix(int i) {
        return driverTable[i][1];
    }

    /**
     * For a row index, the driver is created on first use with the same slot pairing as
     * loadDriver, but a load failure here throws with code 32768 and the class name instead of
     * being swallowed. The call then goes to Driver.connect, which under the JDBC contract may
     * return null when the driver does not accept the URL; that null is passed back. Any index
     * outside the table, such as the values findDriverIndex gives for unknown names, goes through
     * DriverManager instead.
     */
    public static Connection connectWithDriver(int i, String s, Properties properties) throws SQLException {
        if (i >= 0 && i < driverTable.length) {
            if (drivers[i] == null) {
                try {
                    drivers[i] = (Driver)Class.forName(driverTable[i][2]).newInstance();
                    switch (i) {
                    case 4: // '\004'
                    case 3: // '\003'
                        drivers[i + 2] = drivers[i];
                        break;

                    case 6: // '\006'
                    case 5: // '\005'
                        drivers[i - 2] = drivers[i];
                        break;
                    }
                } catch (Exception exception) {
                    throw createSqlException((new StringBuilder("Failed to load Driver class: ")).append(driverTable[i][2]).toString(), exception, SQLCODE_ERROR_COULD_NOT_CONNECT);
                }
            }
            return drivers[i].connect(s, properties);
        } else {
            return DriverManager.getConnection(s, properties);
        }
    }

    /**
     * Maps a name, ignoring case, to 1 (DES), 2 (TRIDES), 3 (BLOWFISH) or 4 (AES); null or empty
     * gives 0. The name is not trimmed, so " AES" is rejected with code 139264.
     */
    public static int parseCryptMethod(String s) throws SQLException {
        if (s == null || s.length() == 0) {
            return 0;
        }
        if (s.equalsIgnoreCase("DES")) {
            return 1;
        }
        if (s.equalsIgnoreCase("TRIDES")) {
            return 2;
        }
        if (s.equalsIgnoreCase("BLOWFISH")) {
            return 3;
        }
        if (s.equalsIgnoreCase("AES")) {
            return 4;
        } else {
            throw newSqlException((new StringBuilder("Hasn't support ")).append(s).append(" crypt method.").toString(), SQLCODE_ERROR_DATA_EXCEPTION);
        }
    }

    /**
     * osType 6 gets CR; 7, 8, 9, 10 and 18 get LF; every other value, Windows's 1 included, gets
     * CRLF. The shared arrays themselves are returned.
     */
    public static final byte[] getLineSeparatorBytes() {
        switch (osType) {
        default:
            return crlfBytes;

        case 6: // '\006'
            return crBytes;

        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 18:
            return lfBytes;
        }
    }

    public static final boolean isVendorType1() {
        return vendorTypeSeed == 1;
    }

    /**
     * Tests the lower-cased vendor property with substring checks, each returning 1, 2 or 3 on a
     * hit. Locale.US keeps lower-casing independent of the default locale, such as Turkish dotted
     * and dotless i. If a security manager forbids reading the property, it instead tries to load
     * known classes and returns 1 when none of them load.
     */
    private static int detectJavaVendor() {
        try {
            String s =  System.getProperty("java.vendor", EMPTY_B).toLowerCase(Locale.US);
            if (s.indexOf("") >= 0 || s.indexOf("oracle") >= 0) {
                return 1;
            }
            if (s.indexOf("") >= 0) {
                return 2;
            }
            if (s.indexOf("free") < 0) {
                return 1;
            } else {
                return 3;
            }
        } catch (AccessControlException accesscontrolexception) {
            try {
                Class.forName("com.sun.net.ssl.internal.ssl.Provider");
                return 1;
            } catch (ClassNotFoundException classnotfoundexception) {
                try {
                    Class.forName("");
                    return 2;
                } catch (ClassNotFoundException classnotfoundexception1) {
                    return 1;
                }
            }
        }
    }

    /**
     * True for 18, the fallback value that detectOs returns, and for any larger value.
     */
    public static final boolean isOtherOs() {
        return osType >= 18;
    }

    public static int getOsType() {
        return osType;
    }

    public static final boolean isOsMac() {
        return osType == 6;
    }

    public static final boolean isOsWindows() {
        return osType == 1;
    }

    /**
     * The set differs from the LF set in getLineSeparatorBytes: 10 gets LF but is not listed here,
     * while 12, 13, 15 and 16 are listed here but get CRLF there, so the two checks cannot stand
     * in for each other.
     */
    public static final boolean isPosixOs() {
        switch (osType) {
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 12: // '\f'
        case 13: // '\r'
        case 15: // '\017'
        case 16: // '\020'
        case 18:
            return true;
        }
        return false;
    }

    /**
     * Runs ordered substring tests on the lower-cased os.name, and the first hit wins, so moving a
     * test can change the result for names that match more than one; for example "Mac OS X" gives
     * 6 and "Windows 10" gives 1.
     */
    private static int detectOs() {
        try {
            String s =  System.getProperty("os.name", EMPTY_B).toLowerCase(Locale.US);
            if (s.indexOf("windows") >= 0) {
                return 1;
            }
            if (s.indexOf("linux") >= 0) {
                return 7;
            }
            if (s.indexOf("sunos") >= 0 || s.indexOf("solaris") >= 0) {
                return 8;
            }
            if (s.indexOf("mac") >= 0) {
                return 6;
            }
            if (s.indexOf("netware") >= 0) {
                return 5;
            }
            if (s.indexOf("") >= 0) {
                return 2;
            }
            if (s.indexOf("") >= 0) {
                return 3;
            }
            if (s.indexOf("") >= 0 || s.indexOf("") >= 0) {
                return 4;
            }
            if (s.indexOf("openvms") >= 0) {
                return 9;
            }
            if (s.indexOf("nonstop_kernel") >= 0) {
                return 10;
            }
            if (s.indexOf("") >= 0) {
                return 11;
            }
            if (s.indexOf("") >= 0) {
                return 12;
            }
            if (s.indexOf("") >= 0) {
                return 13;
            }
            if (s.indexOf("freebsd") >= 0) {
                return 14;
            }
            if (s.indexOf("irix") >= 0) {
                return 15;
            }
            if (s.indexOf("digital") >= 0) {
                return 16;
            }
            if (s.indexOf("") >= 0) {
                return 17;
            }
        } catch (AccessControlException accesscontrolexception) {
			/* intentionally left blank */
        }
        // Reached when the property cannot be read or no test matched; a backslash separator means
        // 1, and anything else means OS_TYPE_18.
        switch (File.separatorChar) {
        case 92: // '\\'
            return 1;
        }
        return OS_TYPE_18;
    }

    /**
     * Matches "1.x" version prefixes to JAVA_VERSION_11 through JAVA_VERSION_18; "1.8.0_202" gives
     * 18. A string in any other form, such as "17.0.2" or "9", does not start with "1.0", so it
     * gives JAVA_VERSION_15, and only a "1.0" prefix gives 11.
     */
    private static int detectJavaVersion() {
        try {
            String s = System.getProperty("java.version");
            if (s.startsWith("1.8")) {
                return JAVA_VERSION_18;
            }
            if (s.startsWith("1.7")) {
                return JAVA_VERSION_17;
            }
            if (s.startsWith("1.6")) {
                return JAVA_VERSION_16;
            }
            if (s.startsWith("1.5")) {
                return JAVA_VERSION_15;
            }
            if (s.startsWith("1.4")) {
                return JAVA_VERSION_14;
            }
            if (s.startsWith("1.3")) {
                return JAVA_VERSION_13;
            }
            if (s.startsWith("1.2")) {
                return JAVA_VERSION_12;
            }
            if (s.startsWith("1.1")) {
                return JAVA_VERSION_11;
            }
            if (!s.startsWith("1.0")) {
                return JAVA_VERSION_15;
            } else {
                return JAVA_VERSION_11;
            }
        } catch (AccessControlException accesscontrolexception) {
            // Without access to the property, classes are probed in order and i is raised after
            // each one loads; the first missing class ends the chain, so i is the level of the
            // last class found, 11 if even the first is absent, and 18 if every class loads.
            int i = JAVA_VERSION_11;
		 	/* probe for classes added in successive Java versions */
            try {
                Class.forName("java.lang.Void");
                i = 11;
                Class.forName("java.lang.ThreadLocal");
                i = 12;
                Class.forName("java.lang.StrictMath");
                i = 13;
                Class.forName("java.lang.CharSequence");
                i = 14;
                Class.forName("java.lang.Readable");
                i = 15;
                Class.forName("java.util.Service");
                i = 16;
                Class.forName("java.lang.ReflectiveOperationException");
                i = 17;
                Class.forName("java.sql.JDBCType");
                i = 18;

            } catch (ClassNotFoundException classnotfoundexception) {
				/* intentionally left blank */
            }
            return i;
        }
    }

}
