/*
 * Resolves XML encoding names to Java charset names, keeps pools of DocumentParser and
 * XPathCompiler objects for reuse, and offers static entry points that turn files, streams,
 * strings and fragments into document trees. A large group of static helpers treats an element's
 * children as table rows: selectNodes derives a ColumnList of element and attribute paths from a
 * sample row, and the row helpers read, insert, update, rename and remove values by walking those
 * paths. An element's value is either a single child XmlElement or a ColumnNameList of children,
 * and the row helpers branch on these two shapes. Smaller accessors read a named child's value or
 * an attribute as a string, int or boolean. close() drops the parser pool, and from then on
 * released parsers are discarded and each parse builds a new one.
 */
package com.valsalia.xml.parse;

import com.valsalia.aggregate.SqlOps;
import com.valsalia.base64.Base64;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.CacheMap;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ThreadPool;
import com.valsalia.global.TypeConverter;
import com.valsalia.util.ArrayOps;
import com.valsalia.xml.AttributeDecl;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.ElementVisitor;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlContainer;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.XmlUtils;
import com.valsalia.xml.XmlValueHolder;
import com.valsalia.xml.xpath.XPathCompiler;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Instances only own the two pools, the factory reference and the configuration; most methods are
 * static and can be called without an instance.
 */
public class XmlDocumentParser {
    /**
     * Filled once by the static initializer below and only read afterwards by resolveCharsetName;
     * keys are alias names as written in the put calls and values are Java charset names.
     */
    private static CacheMap charsetAliases = new CacheMap(640, true);

    /**
     * Set by the constructor and cleared by close().
     */
    ThreadPool parserFactory;
    /**
     * Handed to every DocumentParser that acquireParser creates; close() sets it to null.
     */
    StorageConfig config;

    // byte signatures at the start of a document and the encodings they indicate
    protected static final byte[][] encodingSignatures = new byte[][]{
            {0, 0, 0, 60},
            {60, 0, 0, 0},
            {0, 0, 60, 0},
            {0, 60, 0, 0},
            {0, 60, 0, 63},
            {60, 0, 63, 0},
            {60, 63, 120, 109},
            {76, 111, -89, -108}
    };
    /**
     * Parallel to encodingSignatures: entry i names the encoding for signature i, so both arrays
     * hold eight entries and must be edited together. The first four signatures all map to the
     * same name.
     */
    protected static final String[] signatureEncodings = new String[]{
            "ISO-10646-UCS-4",
            "ISO-10646-UCS-4",
            "ISO-10646-UCS-4",
            "ISO-10646-UCS-4",
            "UTF-16BE",
            "UTF-16LE",
            "UTF-8",
            "Cp037"
    };

    // parsers and XPath compilers are pooled for reuse
    private LinkedObjectList parserPool = new LinkedObjectList();
    /**
     * Unlike parserPool, close() never nulls this list, so acquireXPath and releaseXPath lock on
     * it directly without a null check.
     */
    private LinkedObjectList xPathPool = new LinkedObjectList();

    static {
        // Each put registers one alias, and many aliases share one target; adding support for a
        // new spelling only needs another put here.
        charsetAliases.put("EBCDIC-CP-US", "Cp037");
        charsetAliases.put("EBCDIC-CP-CA", "Cp037");
        charsetAliases.put("EBCDIC-CP-NL", "Cp037");
        charsetAliases.put("EBCDIC-CP-WT", "Cp037");
        charsetAliases.put("EBCDIC-CP-DK", "Cp277");
        charsetAliases.put("EBCDIC-CP-NO", "Cp277");
        charsetAliases.put("EBCDIC-CP-FI", "Cp278");
        charsetAliases.put("EBCDIC-CP-SE", "Cp278");
        charsetAliases.put("EBCDIC-CP-IT", "Cp280");
        charsetAliases.put("EBCDIC-CP-ES", "Cp284");
        charsetAliases.put("EBCDIC-CP-GB", "Cp285");
        charsetAliases.put("EBCDIC-CP-FR", "Cp297");
        charsetAliases.put("EBCDIC-CP-AR1", "Cp420");
        charsetAliases.put("EBCDIC-CP-GR", "Cp423");
        charsetAliases.put("EBCDIC-CP-HE", "Cp424");
        charsetAliases.put("EBCDIC-CP-BE", "Cp500");
        charsetAliases.put("EBCDIC-CP-CH", "Cp500");
        charsetAliases.put("EBCDIC-CP-ROECE", "Cp870");
        charsetAliases.put("EBCDIC-CP-YU", "Cp870");
        charsetAliases.put("EBCDIC-CP-IS", "Cp871");
        charsetAliases.put("EBCDIC-CP-TR", "Cp905");
        charsetAliases.put("EBCDIC-CP-AR2", "Cp918");

        // Some entries map a name to itself, such as "ASCII" and "BIG5"; others rename it, so
        // "UTF-8" resolves to "UTF8" and "UTF-16" to "Unicode".
        charsetAliases.put("UTF-16", "Unicode");
        charsetAliases.put("ISO-10646-UCS-2", "Unicode");
        charsetAliases.put("ANSI_X3.4-1986", "ASCII");
        charsetAliases.put("ASCII", "ASCII");
        charsetAliases.put("CP367", "ASCII");
        charsetAliases.put("CSASCII", "ASCII");
        charsetAliases.put("IBM-367", "ASCII");
        charsetAliases.put("IBM367", "ASCII");
        charsetAliases.put("ISO-IR-6", "ASCII");
        charsetAliases.put("ISO646-US", "ASCII");
        charsetAliases.put("ISO_646.IRV:1991", "ASCII");
        charsetAliases.put("US", "ASCII");
        charsetAliases.put("US-ASCII", "ASCII");
        charsetAliases.put("BIG5", "BIG5");
        charsetAliases.put("CSBIG5", "BIG5");
        charsetAliases.put("CP037", "Cp037");
        charsetAliases.put("CSIBM037", "Cp037");
        charsetAliases.put("IBM-37", "Cp037");
        charsetAliases.put("IBM037", "Cp037");
        charsetAliases.put("CP1026", "Cp1026");
        charsetAliases.put("CSIBM1026", "Cp1026");
        charsetAliases.put("IBM-1026", "Cp1026");
        charsetAliases.put("IBM1026", "Cp1026");
        charsetAliases.put("CP1047", "Cp1047");
        charsetAliases.put("IBM-1047", "Cp1047");
        charsetAliases.put("IBM1047", "Cp1047");
        charsetAliases.put("CCSID01140", "Cp1140");
        charsetAliases.put("CP01140", "Cp1140");
        charsetAliases.put("IBM-1140", "Cp1140");
        charsetAliases.put("IBM01140", "Cp1140");
        charsetAliases.put("CCSID01141", "Cp1141");
        charsetAliases.put("CP01141", "Cp1141");
        charsetAliases.put("IBM-1141", "Cp1141");
        charsetAliases.put("IBM01141", "Cp1141");
        charsetAliases.put("CCSID01142", "Cp1142");
        charsetAliases.put("CP01142", "Cp1142");
        charsetAliases.put("IBM-1142", "Cp1142");
        charsetAliases.put("IBM01142", "Cp1142");
        charsetAliases.put("CCSID01143", "Cp1143");
        charsetAliases.put("CP01143", "Cp1143");
        charsetAliases.put("IBM-1143", "Cp1143");
        charsetAliases.put("IBM01143", "Cp1143");
        charsetAliases.put("CCSID01144", "Cp1144");
        charsetAliases.put("CP01144", "Cp1144");
        charsetAliases.put("IBM-1144", "Cp1144");
        charsetAliases.put("IBM01144", "Cp1144");
        charsetAliases.put("CCSID01145", "Cp1145");
        charsetAliases.put("CP01145", "Cp1145");
        charsetAliases.put("IBM-1145", "Cp1145");
        charsetAliases.put("IBM01145", "Cp1145");
        charsetAliases.put("CCSID01146", "Cp1146");
        charsetAliases.put("CP01146", "Cp1146");
        charsetAliases.put("IBM-1146", "Cp1146");
        charsetAliases.put("IBM01146", "Cp1146");
        charsetAliases.put("CCSID01147", "Cp1147");
        charsetAliases.put("CP01147", "Cp1147");
        charsetAliases.put("IBM-1147", "Cp1147");
        charsetAliases.put("IBM01147", "Cp1147");
        charsetAliases.put("CCSID01148", "Cp1148");
        charsetAliases.put("CP01148", "Cp1148");
        charsetAliases.put("IBM-1148", "Cp1148");
        charsetAliases.put("IBM01148", "Cp1148");
        charsetAliases.put("CCSID01149", "Cp1149");
        charsetAliases.put("CP01149", "Cp1149");
        charsetAliases.put("IBM-1149", "Cp1149");
        charsetAliases.put("IBM01149", "Cp1149");
        charsetAliases.put("WINDOWS-1250", "Cp1250");
        charsetAliases.put("WINDOWS-1251", "Cp1251");
        charsetAliases.put("WINDOWS-1252", "Cp1252");
        charsetAliases.put("WINDOWS-1253", "Cp1253");
        charsetAliases.put("WINDOWS-1254", "Cp1254");
        charsetAliases.put("WINDOWS-1255", "Cp1255");
        charsetAliases.put("WINDOWS-1256", "Cp1256");
        charsetAliases.put("WINDOWS-1257", "Cp1257");
        charsetAliases.put("WINDOWS-1258", "Cp1258");
        charsetAliases.put("CP273", "Cp273");
        charsetAliases.put("CSIBM273", "Cp273");
        charsetAliases.put("IBM-273", "Cp273");
        charsetAliases.put("IBM273", "Cp273");
        charsetAliases.put("CP277", "Cp277");
        charsetAliases.put("CSIBM277", "Cp277");
        charsetAliases.put("IBM-277", "Cp277");
        charsetAliases.put("IBM277", "Cp277");
        charsetAliases.put("CP278", "Cp278");
        charsetAliases.put("CSIBM278", "Cp278");
        charsetAliases.put("IBM-278", "Cp278");
        charsetAliases.put("IBM278", "Cp278");
        charsetAliases.put("CP280", "Cp280");
        charsetAliases.put("CSIBM280", "Cp280");
        charsetAliases.put("IBM-280", "Cp280");
        charsetAliases.put("IBM280", "Cp280");
        charsetAliases.put("CP284", "Cp284");
        charsetAliases.put("CSIBM284", "Cp284");
        charsetAliases.put("IBM-284", "Cp284");
        charsetAliases.put("IBM284", "Cp284");
        charsetAliases.put("CP285", "Cp285");
        charsetAliases.put("CSIBM285", "Cp285");
        charsetAliases.put("IBM-285", "Cp285");
        charsetAliases.put("IBM285", "Cp285");
        charsetAliases.put("CP290", "Cp290");
        charsetAliases.put("CSIBM290", "Cp290");
        charsetAliases.put("EBCDIC-JP-KANA", "Cp290");
        charsetAliases.put("IBM-290", "Cp290");
        charsetAliases.put("IBM290", "Cp290");
        charsetAliases.put("CP297", "Cp297");
        charsetAliases.put("CSIBM297", "Cp297");
        charsetAliases.put("IBM-297", "Cp297");
        charsetAliases.put("IBM297", "Cp297");
        charsetAliases.put("CP420", "Cp420");
        charsetAliases.put("CSIBM420", "Cp420");
        charsetAliases.put("IBM-420", "Cp420");
        charsetAliases.put("IBM420", "Cp420");
        charsetAliases.put("CP424", "Cp424");
        charsetAliases.put("CSIBM424", "Cp424");
        charsetAliases.put("IBM-424", "Cp424");
        charsetAliases.put("IBM424", "Cp424");
        // Bare code page numbers are accepted as aliases too, so "850" and "CP850" both resolve to
        // "Cp850".
        charsetAliases.put("437", "Cp437");
        charsetAliases.put("CP437", "Cp437");
        charsetAliases.put("CSPC8CODEPAGE437", "Cp437");
        charsetAliases.put("IBM-437", "Cp437");
        charsetAliases.put("IBM437", "Cp437");
        charsetAliases.put("CP500", "Cp500");
        charsetAliases.put("CSIBM500", "Cp500");
        charsetAliases.put("IBM-500", "Cp500");
        charsetAliases.put("IBM500", "Cp500");
        charsetAliases.put("CP775", "Cp775");
        charsetAliases.put("CSPC775BALTIC", "Cp775");
        charsetAliases.put("IBM-775", "Cp775");
        charsetAliases.put("IBM775", "Cp775");
        charsetAliases.put("850", "Cp850");
        charsetAliases.put("CP850", "Cp850");
        charsetAliases.put("CSPC850MULTILINGUAL", "Cp850");
        charsetAliases.put("IBM-850", "Cp850");
        charsetAliases.put("IBM850", "Cp850");
        charsetAliases.put("852", "Cp852");
        charsetAliases.put("CP852", "Cp852");
        charsetAliases.put("CSPCP852", "Cp852");
        charsetAliases.put("IBM-852", "Cp852");
        charsetAliases.put("IBM852", "Cp852");
        charsetAliases.put("855", "Cp855");
        charsetAliases.put("CP855", "Cp855");
        charsetAliases.put("CSIBM855", "Cp855");
        charsetAliases.put("IBM-855", "Cp855");
        charsetAliases.put("IBM855", "Cp855");
        charsetAliases.put("857", "Cp857");
        charsetAliases.put("CP857", "Cp857");
        charsetAliases.put("CSIBM857", "Cp857");
        charsetAliases.put("IBM-857", "Cp857");
        charsetAliases.put("IBM857", "Cp857");
        charsetAliases.put("CCSID00858", "Cp858");
        charsetAliases.put("CP00858", "Cp858");
        charsetAliases.put("IBM-858", "Cp858");
        charsetAliases.put("IBM00858", "Cp858");
        charsetAliases.put("860", "Cp860");
        charsetAliases.put("CP860", "Cp860");
        charsetAliases.put("CSIBM860", "Cp860");
        charsetAliases.put("IBM-860", "Cp860");
        charsetAliases.put("IBM860", "Cp860");
        charsetAliases.put("861", "Cp861");
        charsetAliases.put("CP-IS", "Cp861");
        charsetAliases.put("CP861", "Cp861");
        charsetAliases.put("CSIBM861", "Cp861");
        charsetAliases.put("IBM-861", "Cp861");
        charsetAliases.put("IBM861", "Cp861");
        charsetAliases.put("862", "Cp862");
        charsetAliases.put("CP862", "Cp862");
        charsetAliases.put("CSPC862LATINHEBREW", "Cp862");
        charsetAliases.put("IBM-862", "Cp862");
        charsetAliases.put("IBM862", "Cp862");
        charsetAliases.put("863", "Cp863");
        charsetAliases.put("CP863", "Cp863");
        charsetAliases.put("CSIBM863", "Cp863");
        charsetAliases.put("IBM-863", "Cp863");
        charsetAliases.put("IBM863", "Cp863");
        charsetAliases.put("CP864", "Cp864");
        charsetAliases.put("CSIBM864", "Cp864");
        charsetAliases.put("IBM-864", "Cp864");
        charsetAliases.put("IBM864", "Cp864");
        charsetAliases.put("865", "Cp865");
        charsetAliases.put("CP865", "Cp865");
        charsetAliases.put("CSIBM865", "Cp865");
        charsetAliases.put("IBM-865", "Cp865");
        charsetAliases.put("IBM865", "Cp865");
        charsetAliases.put("866", "Cp866");
        charsetAliases.put("CP866", "Cp866");
        charsetAliases.put("CSIBM866", "Cp866");
        charsetAliases.put("IBM-866", "Cp866");
        charsetAliases.put("IBM866", "Cp866");
        charsetAliases.put("CP-AR", "Cp868");
        charsetAliases.put("CP868", "Cp868");
        charsetAliases.put("CSIBM868", "Cp868");
        charsetAliases.put("IBM-868", "Cp868");
        charsetAliases.put("IBM868", "Cp868");
        charsetAliases.put("CP-GR", "Cp869");
        charsetAliases.put("CP869", "Cp869");
        charsetAliases.put("CSIBM869", "Cp869");
        charsetAliases.put("IBM-869", "Cp869");
        charsetAliases.put("IBM869", "Cp869");
        charsetAliases.put("CP870", "Cp870");
        charsetAliases.put("CSIBM870", "Cp870");
        charsetAliases.put("IBM-870", "Cp870");
        charsetAliases.put("IBM870", "Cp870");
        charsetAliases.put("CP871", "Cp871");
        charsetAliases.put("CSIBM871", "Cp871");
        charsetAliases.put("IBM-871", "Cp871");
        charsetAliases.put("IBM871", "Cp871");
        charsetAliases.put("CP918", "Cp918");
        charsetAliases.put("CSIBM918", "Cp918");
        charsetAliases.put("IBM-918", "Cp918");
        charsetAliases.put("IBM918", "Cp918");
        charsetAliases.put("CCSID00924", "Cp924");
        charsetAliases.put("CP00924", "Cp924");
        charsetAliases.put("EBCDIC-LATIN9--EURO", "Cp924");
        charsetAliases.put("IBM-924", "Cp924");
        charsetAliases.put("IBM00924", "Cp924");
        charsetAliases.put("CSEUCPKDFMTJAPANESE", "EUCJIS");
        charsetAliases.put("EUC-JP", "EUCJIS");
        charsetAliases.put("EXTENDED_UNIX_CODE_PACKED_FORMAT_FOR_JAPANESE", "EUCJIS");
        charsetAliases.put("GB18030", "GB18030");
        charsetAliases.put("CSGB2312", "GB2312");
        charsetAliases.put("GB2312", "GB2312");
        charsetAliases.put("ISO-2022-CN", "ISO2022CN");
        charsetAliases.put("CSISO2022KR", "ISO2022KR");
        charsetAliases.put("ISO-2022-KR", "ISO2022KR");
        charsetAliases.put("CP819", "ISO8859_1");
        charsetAliases.put("CSISOLATIN1", "ISO8859_1");
        charsetAliases.put("IBM-819", "ISO8859_1");
        charsetAliases.put("IBM819", "ISO8859_1");
        charsetAliases.put("ISO-8859-1", "ISO8859_1");
        charsetAliases.put("ISO-IR-100", "ISO8859_1");
        charsetAliases.put("ISO_8859-1", "ISO8859_1");
        charsetAliases.put("L1", "ISO8859_1");
        charsetAliases.put("LATIN1", "ISO8859_1");
        charsetAliases.put("CSISOLATIN2", "ISO8859_2");
        charsetAliases.put("ISO-8859-2", "ISO8859_2");
        charsetAliases.put("ISO-IR-101", "ISO8859_2");
        charsetAliases.put("ISO_8859-2", "ISO8859_2");
        charsetAliases.put("L2", "ISO8859_2");
        charsetAliases.put("LATIN2", "ISO8859_2");
        charsetAliases.put("CSISOLATIN3", "ISO8859_3");
        charsetAliases.put("ISO-8859-3", "ISO8859_3");
        charsetAliases.put("ISO-IR-109", "ISO8859_3");
        charsetAliases.put("ISO_8859-3", "ISO8859_3");
        charsetAliases.put("L3", "ISO8859_3");
        charsetAliases.put("LATIN3", "ISO8859_3");
        charsetAliases.put("CSISOLATIN4", "ISO8859_4");
        charsetAliases.put("ISO-8859-4", "ISO8859_4");
        charsetAliases.put("ISO-IR-110", "ISO8859_4");
        charsetAliases.put("ISO_8859-4", "ISO8859_4");
        charsetAliases.put("L4", "ISO8859_4");
        charsetAliases.put("LATIN4", "ISO8859_4");
        charsetAliases.put("CSISOLATINCYRILLIC", "ISO8859_5");
        charsetAliases.put("CYRILLIC", "ISO8859_5");
        charsetAliases.put("ISO-8859-5", "ISO8859_5");
        charsetAliases.put("ISO-IR-144", "ISO8859_5");
        charsetAliases.put("ISO_8859-5", "ISO8859_5");
        charsetAliases.put("ARABIC", "ISO8859_6");
        charsetAliases.put("ASMO-708", "ISO8859_6");
        charsetAliases.put("CSISOLATINARABIC", "ISO8859_6");
        charsetAliases.put("ECMA-114", "ISO8859_6");
        charsetAliases.put("ISO-8859-6", "ISO8859_6");
        charsetAliases.put("ISO-IR-127", "ISO8859_6");
        charsetAliases.put("ISO_8859-6", "ISO8859_6");
        charsetAliases.put("CSISOLATINGREEK", "ISO8859_7");
        charsetAliases.put("ECMA-118", "ISO8859_7");
        charsetAliases.put("ELOT_928", "ISO8859_7");
        charsetAliases.put("GREEK", "ISO8859_7");
        charsetAliases.put("GREEK8", "ISO8859_7");
        charsetAliases.put("ISO-8859-7", "ISO8859_7");
        charsetAliases.put("ISO-IR-126", "ISO8859_7");
        charsetAliases.put("ISO_8859-7", "ISO8859_7");
        charsetAliases.put("CSISOLATINHEBREW", "ISO8859_8");
        charsetAliases.put("HEBREW", "ISO8859_8");
        charsetAliases.put("ISO-8859-8", "ISO8859_8");
        charsetAliases.put("ISO-8859-8-I", "ISO8859_8");
        charsetAliases.put("ISO-IR-138", "ISO8859_8");
        charsetAliases.put("ISO_8859-8", "ISO8859_8");
        charsetAliases.put("CSISOLATIN5", "ISO8859_9");
        charsetAliases.put("ISO-8859-9", "ISO8859_9");
        charsetAliases.put("ISO-IR-148", "ISO8859_9");
        charsetAliases.put("ISO_8859-9", "ISO8859_9");
        charsetAliases.put("L5", "ISO8859_9");
        charsetAliases.put("LATIN5", "ISO8859_9");
        charsetAliases.put("CSISO2022JP", "JIS");
        charsetAliases.put("ISO-2022-JP", "JIS");
        charsetAliases.put("CSISO13JISC6220JP", "JIS0201");
        charsetAliases.put("X0201", "JIS0201");
        charsetAliases.put("CSISO87JISX0208", "JIS0208");
        charsetAliases.put("ISO-IR-87", "JIS0208");
        charsetAliases.put("X0208", "JIS0208");
        charsetAliases.put("X0208DBIJIS_X0208-1983", "JIS0208");
        charsetAliases.put("CSISO159JISX02121990", "JIS0212");
        charsetAliases.put("ISO-IR-159", "JIS0212");
        charsetAliases.put("X0212", "JIS0212");
        charsetAliases.put("CSKOI8R", "KOI8_R");
        charsetAliases.put("KOI8-R", "KOI8_R");
        charsetAliases.put("EUC-KR", "KSC5601");
        charsetAliases.put("CSWINDOWS31J", "MS932");
        charsetAliases.put("WINDOWS-31J", "MS932");
        charsetAliases.put("CSSHIFTJIS", "SJIS");
        charsetAliases.put("MS_KANJI", "SJIS");
        charsetAliases.put("SHIFT_JIS", "SJIS");
        charsetAliases.put("TIS-620", "TIS620");
        charsetAliases.put("UTF-16BE", "UTF-16BE");
        charsetAliases.put("UTF-16LE", "UTF-16LE");
        charsetAliases.put("UTF-8", "UTF8");
    }

    /**
     * Maps an XML encoding name to a Java charset name, or returns it unchanged.
     */
    public static String resolveCharsetName(String name) {
        // A null name short-circuits before the map lookup and comes back as null.
        if (name == null)
            return null;
        // Unknown names pass through unchanged, so a lookup of "UTF-8" returns "UTF8" while a name
        // with no entry is returned exactly as given.
        String s = (String) charsetAliases.get(name);
        if (s != null)
            return s;
        return name;
    }

    /**
     * Runs close() when the instance is collected, so the pooled parsers are released with it.
     */
    @Override
    protected void finalize() {
        close();
    }

    /**
     * The closed state is marked only by parserPool being null; the other fields play no part in
     * this test.
     */
    protected boolean isClosed() {
        return (parserPool == null);
    }

    /**
     * Synchronized on the instance; releaseParser and acquireParser copy parserPool into a local
     * before locking it, so a close that runs between their read and their lock only affects the
     * list they already hold.
     */
    public synchronized void close() {
        if (parserPool != null) {
            parserPool.clear();
            parserPool = null;
        }
        parserFactory = null;
        config = null;
    }

    /**
     * Returns a parser to the pool, keeping at most 30; further parsers and any parser released
     * after close() are simply dropped.
     */
    protected void releaseParser(DocumentParser parser) {
        LinkedObjectList localList = parserPool;
        if (localList != null) {
            synchronized (localList) {
                if (localList.size() < 30)
                    localList.addLast(parser);
            }
        }
    }

    /**
     * Parsers are appended at the end and taken from the front, so the oldest idle parser is
     * reused first; with an empty or closed pool a new parser owned by this instance is built with
     * the current config.
     */
    private DocumentParser acquireParser() {
        LinkedObjectList localList = parserPool;
        if (localList != null) {
            synchronized (localList) {
                if (localList.size() > 0)
                    return (DocumentParser) localList.removeFirst();
            }
        }
        return new DocumentParser(this, config);
    }

    /**
     * Parse a xml source.
     */
    public FileBackedSource parse(AbstractFile bindFrom, RandomAccessStorage source, boolean catlogTable) throws XmlException {
        // The parser comes from the pool, and this method does not put it back itself.
        DocumentParser parser = acquireParser();
        return parser.parseSource(bindFrom, source, catlogTable);
    }

    /**
     * Builds a fresh parser with no owning instance, so no pool is involved and the parser is used
     * once.
     */
    public static FileBackedSource parseWithConfig(AbstractFile bindFrom, RandomAccessStorage source, boolean catlogTable, StorageConfig config) throws XmlException {
        DocumentParser parser = new DocumentParser(null, config);
        return parser.parseSource(bindFrom, source, catlogTable);
    }

    /**
     * Uses a default StorageConfig and converts an XmlException into an SQLException carrying the
     * same message and the data-exception code.
     */
    public static XmlContainer parseStream(InputStream in) throws SQLException {
        try {
            StorageConfig config = new StorageConfig(0, null, null, null);
            return new DocumentParser(null, config).parseInputStream(in);
        } catch (XmlException e) {
            throw DriverRegistry.newSqlException(e.getMessage(), DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
        }
    }

    /**
     * Same error conversion as parseStream; the string is handed to parseUri as given.
     */
    public static XmlContainer parseString(String string) throws SQLException {
        try {
            StorageConfig config = new StorageConfig(0, null, null, null);
            return new DocumentParser(null, config).parseUri(string);
        } catch (XmlException e) {
            throw DriverRegistry.newSqlException(e.getMessage(), DriverRegistry.SQLCODE_ERROR_DATA_EXCEPTION);
        }
    }

    /**
     * Wrapping the text in a CONTENT root lets a fragment with several top-level nodes or bare
     * text parse as one document; for example "<a/>text" becomes "<CONTENT><a/>text</CONTENT>",
     * and the content under that root is returned.
     */
    public static XmlValueHolder parseFragment(String string) throws SQLException {
        return parseString("<CONTENT>" + string + "</CONTENT>").body.getContent();
    }

    /**
     * Keeps at most 30 idle compilers; extra ones are dropped.
     */
    protected void releaseXPath(XPathCompiler path) {
        synchronized (xPathPool) {
            if (xPathPool.size() < 30)
                xPathPool.addLast(path);
        }
    }

    /**
     * Takes the oldest idle compiler or builds a new one when the pool is empty.
     */
    private XPathCompiler acquireXPath() {
        synchronized (xPathPool) {
            if (xPathPool.size() > 0)
                return (XPathCompiler) xPathPool.removeFirst();
        }
        return new XPathCompiler();
    }

    /**
     * Returns whatever compile produces for the expression; the compiler is not returned to the
     * pool here.
     */
    public Object evaluateXPath(String expr) throws XmlException {
        XPathCompiler path = acquireXPath();
        return path.compile(expr);
    }

    /**
     * Only stores the arguments; the pools already exist from the field initializers.
     */
    public XmlDocumentParser(ThreadPool parserFactory, StorageConfig config) {
        this.config = config;
        this.parserFactory = parserFactory;
    }

    /**
     * Without a context entity the system id is resolved on its own through DbFileOps with the
     * given config; with one, it is looked up as a child of the directory that holds the context
     * entity's file. A failing lookup becomes an XmlException naming the system id and keeping the
     * SQLException as cause.
     */
    protected static UnparsedEntity resolveEntity(EntityBase context, String publicId, String systemId, String notation, StorageConfig config) throws XmlException {
        try {
            AbstractFile file = context == null ? DbFileOps.fromPath(systemId, config) : context.file.getParentFile().getChild(systemId);
            return new UnparsedEntity(systemId, publicId, notation, file, config);
        } catch (SQLException se) {
            throw new XmlException(2, "3", "Invalid system identifier: " + systemId, se);
        }
    }

    /**
     * Builds a declaration followed by an empty root element and encodes it; for name "root" with
     * no properties and no encoding the result is the UTF8 bytes of <?xml version="1.0"?><root/>.
     */
    public static byte[] buildDeclaration(String name, StorageConfig config) throws SQLException {
        CharStringBuilder string = new CharStringBuilder();
        string.appendString("<?xml version=\"");
        // Version 1.1 is chosen only when the versionNumber property equals "1.1" exactly; any
        // other value, or no properties, gives 1.0.
        int version = 10;
        if (config.properties != null && "1.1".equals(config.properties.getProperty("versionNumber")))
            version = 11;
        switch (version) {
            case 10:
                string.appendString("1.0");
                break;
            case 11:
                string.appendString("1.1");
                break;
        }
        string.appendString("\"");
        // The encoding attribute appears in the text only when config.encoding is set.
        String encoding = config.encoding;
        if (encoding != null) {
            string.appendString(" encoding=\"");
            string.appendString(encoding);
            string.appendString("\"");
        }
        string.appendString("?>");
        string.appendString("<");
        string.appendString(name);
        string.appendString("/>");
        // This fallback only picks the byte encoding for the conversion; it is never written into
        // the declaration.
        if (encoding == null)
            encoding = "UTF8";
        return TypeConverter.toByteArray(string.toString(), encoding);
    }

    /**
     * Maps both ranges of comparison operator codes to the codes used for evaluation.
     */
    private static int toCanonicalType(int type) {
        // The codes 51 to 56 and 61 to 66 collapse pairwise onto one evaluation code, so 53 and 63
        // both become 1032; any other code is returned unchanged.
        switch (type) {
            case 51:
            case 61:
                return 1036;
            case 52:
            case 62:
                return 1035;
            case 53:
            case 63:
                return 1032;
            case 54:
            case 64:
                return 1034;
            case 55:
            case 65:
                return 1031;
            case 56:
            case 66:
                return 1033;
        }
        return type;
    }

    /**
     * Comparison of 2 values.
     */
    public static Object evaluateOperator(int type, Object leftExpr, Object rightExpr, boolean opt_nullable) {
        // Only the twelve listed codes are evaluated; any other type yields null instead of a
        // Boolean.
        switch (type) {
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
                try {
                    if (rightExpr instanceof Number) {
                    }
                    // An SQLException during evaluation is swallowed and the comparison counts as
                    // false.
                    return SqlOps.evaluateBinary(toCanonicalType(type), leftExpr, rightExpr, 8, null);
                } catch (SQLException sqle) {
                    return Boolean.FALSE;
                }
        }
        return null;
    }

    /**
     * Builds the column list for the row elements below the given element.
     */
    public static ColumnList selectNodes(XmlContainer document, XmlElement firstRef, String leftExpr, int opt_topRows, boolean caseInsensitive) {
        // A limit of 0 means no limit, a negative limit means one row, and a positive limit is
        // used as given; for example -5 becomes 1 and 0 becomes Integer.MAX_VALUE.
        int cc = opt_topRows;
        if (cc <= 0)
            cc = (cc == 0 ? Integer.MAX_VALUE : 1);
        // columns holds the Column objects in order, while tmpresult maps each column key to its
        // position in columns so that repeated paths are added only once.
        ObjectList columns = new ObjectList();
        ChangeTracker tmpresult = new ChangeTracker(32, caseInsensitive);
        // Stays true until a key-tag attribute is found on firstRef; after that no paths are
        // collected from children and the row scans below stop after the first matching row.
        boolean addToonames = true;

        // Attributes of firstRef whose value is three comma-separated integers define columns
        // directly; for example a value "3,1,0" gives first 3, second 1 and third 0.
        Object attr = firstRef.getAttributes();
        if (attr != null) {
            Column col;
            if (attr instanceof ColumnNameList) {
                ColumnNameList values = (ColumnNameList) attr;
                for (int i = 0; i < values.size(); i++) {
                    XmlAttribute va = (XmlAttribute) values.get(i);
                    // A value without a comma, or one that starts with a comma, is skipped because
                    // indexOf returns -1 or 0.
                    if (va.textValue.indexOf(',') <= 0)
                        continue;
                    String xyz[] = ArrayOps.split(va.textValue, ',');
                    if (xyz.length != 3)
                        continue;
                    col = Column.create(null, va.getName(), i);
                    // Parts that are not integers throw NumberFormatException, which is caught so
                    // the attribute is skipped and no column is added.
                    try {
                        col.first = Integer.parseInt(xyz[0]);
                        col.second = Integer.parseInt(xyz[1]);
                        col.third = Integer.parseInt(xyz[2]);
                        // The key is mapped to columns.size() before the add, so the stored index
                        // equals the column's position.
                        tmpresult.put(col.key(), columns.size());
                        columns.addLast(col);
                        addToonames = false;
                        continue;
                    } catch (Exception e) {
                        // not a valid key tag; ignored
                    }
                }
            } else {
                // A lone attribute is held directly rather than in a ColumnNameList, and it is
                // handled the same way with column index 0.
                XmlAttribute va = (XmlAttribute) attr;
                if (va.textValue.indexOf(',') > 0) {
                    String xyz[] = ArrayOps.split(va.textValue, ',');
                    if (xyz.length == 3) {
                        col = Column.create(null, va.getName(), 1 - 1);
                        try {
                            col.first = Integer.parseInt(xyz[0]);
                            col.second = Integer.parseInt(xyz[1]);
                            col.third = Integer.parseInt(xyz[2]);
                            tmpresult.put(col.key(), columns.size());
                            columns.addLast(col);
                            addToonames = false;
                        } catch (Exception e) {
                            // not a valid key tag; ignored
                        }
                    }
                }
            }
        }

        // select becomes the row element name; when the caller gives none it is inferred from the
        // children below.
        String select = leftExpr;
        String elementName = firstRef.getPrefix();
        // Rows are inferred from the children when firstRef is the document body, or when it has
        // no definition and either has no attributes or starts with an element child.
        if (select == null) {
            if (document.body == firstRef || (firstRef.getDefinition() == null && (attr == null || firstRef.getChild(0) instanceof XmlElement))) {
                int b = 0, size = 0;
                // The first child element fixes the row name and later children with another name
                // are skipped; size counts matched rows so that at most cc rows feed the column
                // paths.
                while (size < cc) {
                    Object obj = firstRef.getChild(b);
                    if (obj == null)
                        break;
                    b++;
                    if (obj instanceof XmlElement) {
                        XmlElement va = (XmlElement) obj;
                        if (select == null)
                            select = va.getPrefix();
                        else if (!XmlUtils.stringsMatch(va.getPrefix(), select, caseInsensitive))
                            continue;
                        if (addToonames) {
                            addElementPaths(columns, tmpresult, null, va, cc);
                            size++;
                        } else
                            size = cc;
                    }
                }
                // b counts every child looked at, including non-elements, so any firstRef with
                // children returns here, even when no element was found and select is still null.
                if (b > 0)
                    return new ColumnList(select, columns, caseInsensitive);
            }
            // With no children, firstRef itself is the single row and keeps its own name.
            select = elementName;
        } else if (!XmlUtils.stringsMatch(elementName, select, caseInsensitive)) {
            int b = 0, size = 0;
            while (size < cc) {
                Object obj = firstRef.getChild(b);
                if (obj == null)
                    break;
                b++;
                if (obj instanceof XmlElement) {
                    XmlElement va = (XmlElement) obj;
                    if (XmlUtils.stringsMatch(va.getPrefix(), select, caseInsensitive)) {
                        if (addToonames) {
                            addElementPaths(columns, tmpresult, null, va, cc);
                            size++;
                        } else
                            size = cc;
                    }
                }
            }
            if (b > 0)
                return new ColumnList(select, columns, caseInsensitive);
            // No children were found, so firstRef itself becomes the row under its own name.
            select = elementName;
        }
        // The row is firstRef itself: its attributes and children become the columns.
        if (addToonames)
            addElementPaths(columns, tmpresult, null, firstRef, cc);

        return new ColumnList(select, columns, caseInsensitive);
    }

    private static void addPath(ObjectList columns, ChangeTracker tmpresult, String path[], String pathname, int index) {
        // The column is created first so that its key can be compared; it is added only when that
        // key is new, and index records the node's position among its siblings.
        Column a_column = Column.create(path, pathname, index);
        if (tmpresult.indexOf(a_column.key()) < 0) {
            tmpresult.put(a_column.key(), columns.size());
            columns.addLast(a_column);
        }
    }

    private static void addAttributePath(ObjectList columns, ChangeTracker tmpresult, String path[], XmlAttribute va, int index) {
        // Attribute columns carry the attribute name with an '@' in front, which keeps them apart
        // from a child element of the same name.
        addPath(columns, tmpresult, path, '@' + va.getName(), index);
    }

    private static void addElementPaths(ObjectList columns, ChangeTracker tmpresult, String path[], XmlElement va, int cc) {
        // Declared attributes come first, in declaration order, and the loop stops at the first
        // null slot of the declaration array.
        if (va.getDefinition() != null) {
            AttributeDecl attributes[] = va.getDefinition().getAttributes();
            for (int i = 0; i < attributes.length && attributes[i] != null; i++) {
                AttributeDecl ad = attributes[i];
                addPath(columns, tmpresult, path, '@' + ad.getElementName(), i);
            }
        }
        Object attr = va.getAttributes();
        if (attr != null) {
            if (attr instanceof ColumnNameList) {
                ColumnNameList values = (ColumnNameList) attr;
                for (int i = 0; i < values.size(); i++)
                    addAttributePath(columns, tmpresult, path, (XmlAttribute) values.get(i), i);
            } else
                addAttributePath(columns, tmpresult, path, (XmlAttribute) attr, 0);
        }
        // b counts all children, text included, so cc limits the number of children inspected
        // rather than the number of elements.
        int b = 0;
        while (b < cc) {
            Object obj = va.getChild(b);
            if (obj == null)
                break;
            if (obj instanceof XmlElement) {
                XmlElement nestedob = (XmlElement) obj;
                // A child with no attributes, or with children of its own, becomes one leaf column
                // named after it.
                if (nestedob.getAttributes() == null || nestedob.getChild(0) != null) {
                    addPath(columns, tmpresult, path, nestedob.getPrefix(), b);
                } else if (tmpresult.indexOf(Column.keyOf(path, (path == null ? 0 : path.length), nestedob.getPrefix())) < 0) {
                    addPath(columns, tmpresult, path, nestedob.getPrefix(), b);

                    // path2 is the current path extended by the child name, and the recursion adds
                    // the child's own attribute columns below it.
                    String path2[];
                    if (path == null)
                        path2 = new String[]{nestedob.getPrefix()};
                    else
                        path2 = (String[]) ArrayUtil.appendObject(path, nestedob.getPrefix());

                    addElementPaths(columns, tmpresult, path2, nestedob, cc);
                }
            }
            b++;
        }
    }

    /**
     * Counts rows: two or more children give the size of the value list, which is assumed to be a
     * ColumnNameList; one child gives 1; with no children the element itself counts as one row
     * only if it has a definition or attributes.
     */
    public static int countChildren(XmlElement va) {
        if (va.getChild(0) != null) {
            if (va.getChild(1) != null)
                return ((ColumnNameList) va.getValue()).size();
            return 1;
        }
        if (va.getDefinition() == null && va.getAttributes() == null)
            return 0;
        return 1;
    }

    /**
     * convert Xml row into the values
     */
    public static Object[] matchValues(XmlElement xe, ColumnList cl, int rowindex) {
        // When there is no child at rowindex, xe itself is read as the row, provided it has a
        // definition or attributes; this matches countChildren reporting 1 for such an element.
        Object child = xe.getChild(rowindex);
        if (child != null)
            return extractValues((XmlElement) child, cl);
        if (xe.getDefinition() == null && xe.getAttributes() == null)
            return null;
        return extractValues(xe, cl);
    }

    private static Object[] extractValues(XmlElement va, ColumnList fdefs) {
        if (!XmlUtils.stringsMatch(va.getPrefix(), fdefs.name, fdefs.ignoreCase)) // rows with another name are skipped
            return null;
        // The array has one slot per column, and columns not found in the row stay null.
        Object result[] = new Object[fdefs.columns.length];
        fillValuesDecoded(result, va, fdefs.hashIndex);
        return result;
    }

    private static void fillValues(Object[] result, XmlElement va, CacheMap indexes) {

        // Declared default values are written first, so an attribute actually present on the
        // element overwrites the default in the same slot.
        if (va.getDefinition() != null) {
            AttributeDecl attributes[] = va.getDefinition().getAttributes();
            for (int i = 0; i < attributes.length && attributes[i] != null; i++) {
                AttributeDecl ad = attributes[i];
                if (ad.defaultValue != null) {
                    // indexes maps a name to a result slot; entries that are not Numbers mark no
                    // column and are ignored.
                    Object rec = indexes.get(ad.getElementName());
                    if (rec instanceof Number)
                        result[((Number) rec).intValue()] = ad.defaultValue;
                }
            }
        }
        Object attr = va.getAttributes();
        if (attr != null) {
            if (attr instanceof ColumnNameList) {
                ColumnNameList values = (ColumnNameList) attr;
                for (int i = 0; i < values.size(); i++) {
                    XmlAttribute va2 = (XmlAttribute) values.get(i);
                    Object rec = indexes.get(va2.getName());
                    if (rec instanceof Number) {
                        result[((Number) rec).intValue()] = va2.textValue;
                    }
                }
            } else {
                XmlAttribute va2 = (XmlAttribute) attr;
                Object rec = indexes.get(va2.getName());
                if (rec instanceof Number) {
                    result[((Number) rec).intValue()] = va2.textValue;
                }
            }
        }
    }

    /**
     * Attributes are filled first, then child elements in document order.
     */
    private static void fillValuesDecoded(Object[] result, XmlElement va, PathTrie fdefs) {
        fillValues(result, va, fdefs.attributes);
        String lastName = null; // stops at the first repeated element name
        int b = 0;
        for (; ; ) {
            Object obj = va.getChild(b);
            if (obj == null)
                break;
            b++;

            if (obj instanceof XmlElement) {
                XmlElement nestedob = (XmlElement) obj;
                Object rec = fdefs.elements.get(nestedob.getPrefix());
                // A child with the same name as the last element mapped to a column ends the row,
                // so for <r><a>1</a><a>2</a></r> only the first a is read and scanning stops.
                if (nestedob.getPrefix().equals(lastName))
                    return;
                if (rec instanceof Number) {
                    int index = ((Number) rec).intValue();
                    lastName = nestedob.getPrefix();

                    // A CDATA value that begins with "base64" and has 'b' or 's' at index 6 is
                    // decoded from index 7 on; 'b' keeps the decoded bytes and 's' turns them into
                    // a String as UTF-8.
                    if (nestedob.getValue() instanceof CDataSection && ((CDataSection) nestedob.getValue()).text.startsWith("base64") && (((CDataSection) nestedob.getValue()).text.charAt(6) == 'b' || ((CDataSection) nestedob.getValue()).text.charAt(6) == 's')) {
                        result[index] = Base64.decodeFrom(((CDataSection) nestedob.getValue()).text, 7);
                        if (((CDataSection) nestedob.getValue()).text.charAt(6) == 's')
                            result[index] = ByteStringCodec.decodeString((byte[]) result[index], "UTF_8");
                    } else
                        result[index] = nestedob.getValue();
                } else if (rec instanceof PathTrie) {
                    // A nested element with columns of its own: its name list goes into the slot
                    // at level, its attributes are filled, and the scan ends, so later siblings
                    // are not read.
                    PathTrie fdef = (PathTrie) rec;
                    nestedob.getPrefix();
                    if (fdef.level >= 0) // -1: no column for the element itself
                        result[fdef.level] = fdef.getNames();
                    fillValues(result, nestedob, fdef.attributes);
                    return;
                }

            }

        }
    }

    /**
     * try to get the value for 1 column definition
     */
    public static Object getValue(XmlElement xe, ColumnList cl, int columnindex, int subnodeindex) {
        // Returns null when the row child at subnodeindex is missing or is not an element.
        Object child = xe.getChild(subnodeindex);
        if (child instanceof XmlElement)
            return findMatch((XmlElement) child, cl.columns[columnindex], cl.ignoreCase, 0);
        return null;
    }

    /**
     * Walks column.values one part per depth. For an attribute column with three parts, depth 0
     * finds the row's child matching parts[0], and at depth 1 the attribute named by the last part
     * is read from that child.
     */
    public static Object findMatch(XmlElement xe, Column column, boolean caseInsensitive, int depth) {
        Object handle;
        Object[] parts = column.values;

        if (column.isAttribute() && parts.length - 2 == depth) {
            return xe.getAttributeValue(parts[parts.length - 1], column.valueIndex, caseInsensitive);
        }
        XmlElement match = null;
        // Fast path: the sibling index recorded for the column is tried first, which avoids the
        // scan when the row is laid out like the row the columns came from.
        if (!column.isAttribute() && parts.length - 1 == depth && (handle = xe.getChild(column.valueIndex)) instanceof XmlElement) {
            XmlElement candidate = (XmlElement) handle;
            if (XmlUtils.matchesNameTest(candidate, parts[depth], caseInsensitive))
                match = candidate;
        }
        // Otherwise the first child element whose name matches the current part is taken.
        if (match == null) {
            int i = 0;
            while ((handle = xe.getChild(i)) != null) {
                if (handle instanceof XmlElement) {
                    XmlElement va2 = (XmlElement) handle;
                    if (XmlUtils.matchesNameTest(va2, parts[depth], caseInsensitive)) {
                        match = va2;
                        break;
                    }
                }
                i++;
            }
        }
        if (match == null)
            return null;
        // An attribute column, or an element path that is not finished, descends one level; a
        // finished element path returns the value of the matched element.
        if (column.isAttribute() || parts.length - 1 != depth)
            return findMatch(match, column, caseInsensitive, depth + 1);
        return match.getValue();
    }

    /**
     * Appends a new row element built from the given values.
     */
    public static int insertValues(XmlElement nc, ColumnList cl, Object[] v) throws SQLException {
        // The new row element is named after the row name; null values create no node, so only
        // non-null columns appear in it.
        XmlElement va = new XmlElement(cl.name);
        for (int i = 0; i < v.length; i++) {
            if (v[i] != null)
                setNested(va, cl.columns[i], v[i], cl.ignoreCase, 0);
        }
        return nc.appendChild(va);
    }

    /**
     * Removes or clears one row.
     */
    public static void removeAt(XmlElement xe, int rowIndex, boolean delete) {
        // A negative index, or an element with no children, leaves the tree unchanged.
        if (rowIndex < 0 || xe.getChild(0) == null)
            return;
        // A single child can only be removed at index 0. With a list, delete removes the row and
        // shifts later rows down, while clearing sets the slot to null so later row indexes stay
        // valid; an index past the end is ignored.
        if (xe.getValue() instanceof XmlElement && rowIndex == 0) {
            xe.setValue(null);
        } else if (xe.getValue() instanceof ColumnNameList) {
            ColumnNameList list = (ColumnNameList) xe.getValue();
            if (list.size() > rowIndex) {
                if (delete)
                    list.remove(rowIndex);
                else
                    list.set(rowIndex, null);
            }
        }

    }

    /**
     * Updates all columns of one row.
     */
    public static void updateAll(XmlElement xe, int rowIndex, ColumnList cl, Object[] v) throws SQLException {
        // Unlike insertValues, every column is written, null values included, and a row whose name
        // differs from the row name is left as it is.
        if (xe.getChild(0) == null)
            return;
        if (xe.getValue() instanceof XmlElement && rowIndex == 0) {
            updateRecord((XmlElement) xe.getValue(), cl, v);
        } else if (xe.getValue() instanceof ColumnNameList) {
            ColumnNameList list = (ColumnNameList) xe.getValue();
            if (list.get(rowIndex) instanceof XmlElement)
                updateRecord((XmlElement) list.get(rowIndex), cl, v);
        }
    }

    private static void updateRecord(XmlElement xe, ColumnList cl, Object[] v) throws SQLException {
        if (!XmlUtils.stringsMatch(xe.getPrefix(), cl.name, cl.ignoreCase))
            return;
        for (int i = 0; i < v.length; i++) {
            setNested(xe, cl.columns[i], v[i], cl.ignoreCase, 0);
        }
    }

    /**
     * Walks the column path like findMatch but creates elements that are missing. For parts
     * ["addr", "city"] on an empty row, <addr> is created at depth 0, <city> at depth 1, and the
     * value is stored in city.
     */
    public static void setNested(XmlElement xe, Column column, Object value, boolean caseInsensitive, int depth) throws SQLException {
        Object[] parts = column.values;
        XmlElement e;
        if (column.isAttribute() && parts.length - 2 == depth) {
            xe.putAttribute(parts[parts.length - 1], TypeConverter.toStr(value, null), column.valueIndex, caseInsensitive);
            return;
        }
        e = null;
        // With no children, the new element becomes xe's value.
        if (xe.getChild(0) == null) {
            e = new XmlElement(XmlUtils.stringValue(parts[depth], false));
            xe.setValue(e);
        } else if (xe.getValue() instanceof XmlElement) {
            XmlElement va2 = (XmlElement) xe.getValue();
            if (XmlUtils.matchesNameTest(va2, parts[depth], caseInsensitive))
                e = va2;
            else {
                ObjectList columns = new ObjectList();
                columns.addLast(va2);
                xe.setValue(columns);
                e = new XmlElement(XmlUtils.stringValue(parts[depth], false));
                columns.addLast(e);
            }
        } else if (xe.getValue() instanceof ColumnNameList) {
            ColumnNameList va2 = (ColumnNameList) xe.getValue();
            for (int i = 0; i < va2.size(); i++) {
                if (va2.get(i) instanceof XmlElement) {
                    XmlElement va = (XmlElement) va2.get(i);
                    if (XmlUtils.matchesNameTest(va, parts[depth], caseInsensitive)) {
                        e = va;
                        break;
                    }
                }
            }
            // In a list, the first child with the matching name is reused and a new one is
            // appended only if none matches.
            if (e == null) // no matching child yet
            {
                e = new XmlElement(XmlUtils.stringValue(parts[depth], false));
                va2.add(e);
            }
        }
        if (column.isAttribute() || parts.length - 1 != depth) {
            setNested(e, column, value, caseInsensitive, depth + 1);
        } else {
            // The value is stored as given, with no conversion to a string.
            e.setValue(value);
        }
    }


    /**
     * columns lists the indexes of the columns to change and v is parallel to columns, not to
     * cl.columns; so columns {2} with v {"x"} writes "x" into column 2 only.
     */
    public static void updateElements(XmlElement xe, int rowIndex, ColumnList cl, int[] columns, Object[] v) throws SQLException {
        if (xe.getValue() == null)
            return;
        if (xe.getValue() instanceof XmlElement && rowIndex == 0) {
            updateMatching((XmlElement) xe.getValue(), cl, columns, v);
        } else if (xe.getValue() instanceof ColumnNameList) {
            ColumnNameList list = (ColumnNameList) xe.getValue();
            if (list.get(rowIndex) instanceof XmlElement)
                updateMatching((XmlElement) list.get(rowIndex), cl, columns, v);
        }
    }

    private static void updateMatching(XmlElement xe, ColumnList cl, int[] columns, Object[] v) throws SQLException {
        if (!XmlUtils.stringsMatch(xe.getPrefix(), cl.name, cl.ignoreCase))
            return;
        for (int i = 0; i < columns.length; i++) {
            setNested(xe, cl.columns[columns[i]], v[i], cl.ignoreCase, 0);
        }
    }

    /**
     * Renames the selected columns in every row to the given column names.
     */
    public static void updateByKeys(XmlElement xe, ColumnList cl, int[] colSelected, String[] colNames) throws SQLException {
        // colSelected and colNames must have the same length; cols and samePath are sized by
        // colSelected while the loop runs over colNames.
        if (xe.getChild(0) == null)
            return;
        Column[] cols = new Column[colSelected.length];
        boolean samePath[] = new boolean[cols.length];
        for (int i = 0; i < colNames.length; i++) {
            cols[i] = new Column(colNames[i]);
            // samePath is true when both paths have the same length and attribute kind and all
            // parts except the last match; for example old parts [a, b] and new parts [a, c]
            // rename in place, while [a, b] and [x, c] move the value.
            if (cl.columns[colSelected[i]].length() == cols[i].length() && cl.columns[colSelected[i]].isAttribute() == cols[i].isAttribute()) {
                samePath[i] = true;
                for (int c = 0; c < cols[i].length() - 1; c++) {
                    if (XmlUtils.stringsMatch(cl.columns[colSelected[i]].partAt(c), cols[i].partAt(c), cl.ignoreCase))
                        continue;
                    samePath[i] = false;
                    break;
                }
            }
        }
        if (xe.getValue() instanceof XmlElement) {
            updateByKeyPaths((XmlElement) xe.getValue(), cl, colSelected, cols, samePath);
        } else if (xe.getValue() instanceof ColumnNameList) {
            ColumnNameList list = (ColumnNameList) xe.getValue();
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof XmlElement)
                    updateByKeyPaths((XmlElement) obj, cl, colSelected, cols, samePath);
            }
        }
    }

    private static void updateByKeyPaths(XmlElement xe, ColumnList cl, int[] colSelected, Column[] cols, boolean[] samePath) throws SQLException {
        if (!XmlUtils.stringsMatch(xe.getPrefix(), cl.name, cl.ignoreCase))
            return;
        for (int i = 0; i < colSelected.length; i++) {
            if (samePath[i]) {
                // only the last path part differs: rename in place
                setMatchedValue(xe, cl.columns[colSelected[i]], cols[i].valueAt(cols[i].length() - 1), cl.ignoreCase, 0);
            } else {
                // remove the old node and store its value under the new path
                Object old = removeAndGet(xe, cl.columns[colSelected[i]], cl.ignoreCase, 0);
                // When the old node has no value, or is missing, nothing is written at the new
                // path.
                if (old != null)
                    setNested(xe, cols[i], old, cl.ignoreCase, 0);
            }
        }
    }


    /**
     * Walks the path like setNested but never creates elements; a missing step leaves the row
     * unchanged.
     */
    private static void setMatchedValue(XmlElement xe, Column column, Object value, boolean caseInsensitive, int depth) {
        Object[] parts = column.values;
        XmlElement e;
        if (column.isAttribute() && parts.length - 2 == depth) {
            // For an attribute column the attribute at this position is relabeled with the string
            // form of value.
            xe.setAttributeLabel(parts[parts.length - 1], XmlUtils.stringValue(value, true), column.valueIndex, caseInsensitive);
            return;
        }
        if (xe.getChild(0) == null) // nothing to replace
            return;
        e = null;
        if (xe.getValue() instanceof XmlElement) {
            XmlElement va2 = (XmlElement) xe.getValue();
            if (XmlUtils.matchesNameTest(va2, parts[depth], caseInsensitive))
                e = va2;
        } else {
            if (xe.getValue() instanceof ColumnNameList) {
                ColumnNameList va2 = (ColumnNameList) xe.getValue();
                for (int i = 0; i < va2.size(); i++) {
                    if (va2.get(i) instanceof XmlElement) {
                        XmlElement va = (XmlElement) va2.get(i);
                        if (XmlUtils.matchesNameTest(va, parts[depth], caseInsensitive)) {
                            e = va;
                            break;
                        }
                    }
                }
            }
        }
        if (e != null) {
            if (column.isAttribute() || parts.length - 1 != depth) {
                setMatchedValue(e, column, value, caseInsensitive, depth + 1);
            } else {
                // At the last element part, the matched element's value is replaced by the string
                // form of value.
                e.setValue(XmlUtils.stringValue(value, true));
            }
        }
    }

    /**
     * Removes one column from every row element.
     */
    public static void refreshFrom(XmlElement nc, ColumnList cl, int j) {
        // Only rows named like the row name lose the column, and every matching row in the list is
        // handled.
        if (nc.getValue() == null)
            return;
        if (nc.getValue() instanceof XmlElement)
            removeMatching((XmlElement) nc.getValue(), cl.name, cl.columns[j], cl.ignoreCase);
        else {
            if (nc.getValue() instanceof ColumnNameList) {
                ColumnNameList list = (ColumnNameList) nc.getValue();
                for (int i = 0; i < list.size(); i++) {
                    Object obj = list.get(i);
                    if (obj instanceof XmlElement)
                        removeMatching((XmlElement) obj, cl.name, cl.columns[j], cl.ignoreCase);
                }
            }
        }
    }

    private static void removeMatching(XmlElement nc, String selectName, Column column, boolean ignoreCase) {
        if (!XmlUtils.stringsMatch(nc.getPrefix(), selectName, ignoreCase))
            return;
        removeAndGet(nc, column, ignoreCase, 0);
    }

    /**
     * Does not descend: the child matching parts[depth] is removed whole and its value returned,
     * while an attribute at its final depth is removed through removeAttribute. Null is returned
     * both when nothing matched and when the removed node had no value.
     */
    public static Object removeAndGet(XmlElement nc, Column column, boolean caseInsensitive, int depth) {
        Object result = null;
        Object[] parts = column.values;
        if (column.isAttribute() && parts.length - 2 == depth)
            return nc.removeAttribute(parts[parts.length - 1], column.valueIndex, caseInsensitive);
        else if (nc.getValue() != null) {
            if (nc.getValue() instanceof XmlElement) {
                XmlElement va2 = (XmlElement) nc.getValue();
                if (XmlUtils.matchesNameTest(va2, parts[depth], caseInsensitive)) {
                    result = va2.getValue();
                    nc.setValue(null);
                    return result;
                }
            } else if (nc.getValue() instanceof ColumnNameList) {
                ColumnNameList va2 = (ColumnNameList) nc.getValue();
                for (int i = 0; i < va2.size(); i++) {
                    if (va2.get(i) instanceof XmlElement) {
                        XmlElement va = (XmlElement) va2.get(i);
                        if (XmlUtils.matchesNameTest(va, parts[depth], caseInsensitive)) {
                            va2.remove(i);
                            return va.getValue();
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Finds the element at the column's path if the first path part matches the given element.
     */
    public static XmlElement findChildElement(XmlElement xe, Column column, boolean caseInsensitive) {
        // xe itself must match the first part; the search for the full path then starts from depth
        // 0.
        if (XmlUtils.matchesNameTest(xe, column.valueAt(0), caseInsensitive))
            return xe.findChildByPath(column.values, caseInsensitive, 0);
        return null;
    }



    // Value accessors for document trees:

    /**
     * get the value of the child element with the given name
     */
    public static Object getNodeValue(XmlElement element, String elementName) {
        return lookupValue(element, elementName, false);
    }

    /**
     * Returns the value of the first child found by name, or null when there is none.
     */
    private static Object lookupValue(XmlElement element, String elementName, boolean ignoreCase) {
        XmlElement va = element.findChildByName(elementName, ignoreCase);
        if (va != null)
            return va.getValue();
        return null;
    }

    /**
     * return the child element's value as an integer
     */
    public static int getInt(XmlElement element, String elementName) {
        return lookupInt(element, elementName, 0, false);
    }

    public static int getIntWithDefault(XmlElement element, String elementName, int defaultValue) {
        return lookupInt(element, elementName, defaultValue, false);
    }

    /**
     * Only String values are parsed; a missing child or a value of another type gives the default,
     * and a string that is not an integer throws NumberFormatException.
     */
    private static int lookupInt(XmlElement element, String elementName, int defaultValue, boolean ignoreCase) {
        Object value = lookupValue(element, elementName, ignoreCase);
        if (value instanceof String)
            return Integer.parseInt((String) value);
        return defaultValue;
    }

    public static String getString(XmlElement element, String elementName) {
        return lookupString(element, elementName, null, false);
    }

    public static String getStringWithDefault(XmlElement element, String elementName, String defaultValue) {
        return lookupString(element, elementName, defaultValue, false);
    }

    /**
     * A value that is not a String, such as a nested element, yields the default.
     */
    private static String lookupString(XmlElement element, String elementName, String defaultValue, boolean ignoreCase) {
        Object value = lookupValue(element, elementName, ignoreCase);
        if (value instanceof String)
            return (String) value;
        return defaultValue;
    }

    public static String getPathString(XmlElement element, String path, String attribute) {
        return lookupPathString(element, path, attribute, false);
    }

    /**
     * elementName is looked up as a single direct child name and the result is that child's
     * attribute value, or null when the child is absent.
     */
    private static String lookupPathString(XmlElement xe, String elementName, String attributeName, boolean caseInsensitive) {
        XmlElement e2 = xe.findChildByName(elementName, caseInsensitive);
        if (e2 != null)
            return getText(e2, attributeName);
        return null;
    }


    public static int getPathInt(XmlElement xe, String path, String attribute) {
        return lookupPathInt(xe, path, attribute, false);
    }

    public static int getPathIntOrMinusOne(XmlElement xe, String xpathSel, String attributeName) {
        return lookupPathIntOrMinusOne(xe, xpathSel, attributeName, false);
    }

    /**
     * A missing child or attribute gives 0; the variant below gives -1, which lets callers tell
     * absence apart from a stored 0.
     */
    private static int lookupPathInt(XmlElement xe, String elementName, String attributeName, boolean caseInsensitive) {
        String s = lookupPathString(xe, elementName, attributeName, caseInsensitive);
        if (s != null)
            return Integer.parseInt(s);
        return 0;
    }

    private static int lookupPathIntOrMinusOne(XmlElement xe, String elementName, String attributeName, boolean caseInsensitive) {
        String s = lookupPathString(xe, elementName, attributeName, caseInsensitive);
        if (s != null)
            return Integer.parseInt(s);
        return -1;
    }

    public static boolean getPathBoolean(XmlElement xe, String elementName, String attributeName) {
        return lookupPathBoolean(xe, elementName, attributeName, false);
    }

    private static boolean lookupPathBoolean(XmlElement xe, String elementName, String attributeName, boolean caseInsensitive) {
        // Only the exact string "true" counts as true; "TRUE", "1" and a missing attribute are all
        // false.
        return "true".equals(lookupPathString(xe, elementName, attributeName, caseInsensitive));
    }

    public static String getText(XmlElement xe, String attributeName) {
        // Reads the attribute at position 0 with a case-sensitive name match.
        return xe.getAttributeValue(attributeName, 0, false);
    }

    public static int getTextAsInt(XmlElement xe, String attributeName) {
        String s = getText(xe, attributeName);
        if (s != null)
            return Integer.parseInt(s);
        return 0;
    }

    public static int getTextAsIntOrMinusOne(XmlElement xe, String attributeName) {
        String s = getText(xe, attributeName);
        if (s != null)
            return Integer.parseInt(s);
        return -1;
    }

    public static boolean getTextAsBoolean(XmlElement xe, String attributeName) {
        return "true".equals(getText(xe, attributeName));
    }

    /**
     * Browse childs on first hierarchy. not recursivly. Returns: List with XmlElements
     */
    public static ObjectList getChildList(XmlElement xe, String selector) {
        // Returns the direct children with the given name, matched case-sensitively.
        return xe.findChildrenByName(selector, false);
    }

    public static void setAt(int index, ElementVisitor callback, Object userData, XmlElement xe, String requiredName) throws SQLException {
        // Delegates to visitChildren starting at index, calling callback with userData for
        // children named requiredName, matched case-sensitively.
        xe.visitChildren(index, callback, userData, requiredName, false);
    }


    /**
     * Return child within parent(only one)
     */
    public static XmlElement getChild(XmlElement xe, String nodeName) {
        // Returns only the first direct child with that name.
        return xe.findChildByName(nodeName, false);
    }

    /**
     * Search for a child node by one key and value
     */
    public static XmlElement getChildByValue(XmlElement xe, String attribute1, String value1) {
        return xe.findChildBetween(attribute1, value1, false);
    }

    /**
     * Removes and returns the first child element with the given name and two matching attributes.
     */
    public static XmlElement findElement(XmlElement xe, String elementName, String key1, String value1, String key2, String value2) {
        return findElementMatch(xe, elementName, key1, value1, key2, value2, false);
    }

    /**
     * A match is taken out of the tree before being returned: a single child is cleared from xe's
     * value and a list entry is removed. The element name and both attribute values must match,
     * and only the first match is removed.
     */
    public static XmlElement findElementMatch(XmlElement xe, String elementName, String key1, String value1, String key2, String value2, boolean caseInsensitive) {
        if (xe.getValue() instanceof XmlElement) {
            XmlElement xe2 = (XmlElement) xe.getValue();
            if (XmlUtils.stringsMatch(xe2.getPrefix(), elementName, caseInsensitive))
                if (XmlUtils.stringsMatch(value1, getText(xe2, key1), caseInsensitive))
                    if (XmlUtils.stringsMatch(value2, getText(xe2, key2), caseInsensitive)) {
                        xe.setValue(null);
                        return xe2;
                    }
        } else if (xe.getValue() instanceof ColumnNameList) {
            ColumnNameList list = (ColumnNameList) xe.getValue();
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj instanceof XmlElement) {
                    XmlElement xe2 = (XmlElement) obj;
                    if (XmlUtils.stringsMatch(xe2.getPrefix(), elementName, caseInsensitive))
                        if (XmlUtils.stringsMatch(value1, getText(xe2, key1), caseInsensitive))
                            if (XmlUtils.stringsMatch(value2, getText(xe2, key2), caseInsensitive)) {
                                list.remove(i);
                                return xe2;
                            }
                }
            }
        }
        return null;
    }

    /**
     * create an empty xml document with the given root element name
     */
    public static FileBackedSource createDocument(AbstractFile file, RandomAccessStorage source, StorageConfig config, String emptyElement) {
        // Nothing is parsed: the container starts with a fresh declaration, and the root element
        // name is handed to FileBackedSource as emptyElement.
        XmlContainer body = new XmlContainer();
        body.declaration = new XmlDeclaration();

        return new FileBackedSource(body, file, source, config, emptyElement);
    }

}
