/*
 * Translates between numeric code page ids and Java charset names, and remaps byte ranges in place
 * through tables held in CodePageTables. getCharset and getCodePageId are rough inverses, but
 * several names collapse to one id, so a name does not always come back unchanged. Unknown ids
 * raise SQLException, while unknown names yield 0.
 */
package com.valsalia.util;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.TypeConverter;

import java.sql.SQLException;

/**
 * <p>Title: set of static methods for code page manipulation</p>
 */

public class CodePage {

    public static final int DOS_CODEPAGE = 850;

    public static final int WINDOWS_CODEPAGE = 1252;

    public static final String getCharset(int i) throws SQLException {
        switch (i) {
        // Id 0 maps to null rather than a name, matching getCodePageId returning 0 for a null or
        // unrecognized name.
        case 0:
            // No code-page set...!
            return null;
        case 37:
            return "Cp037";
        case 277:
        case 278:
        case 280:
        case 284:
        case 285:
        case 297:
        case 420:
        case 424:
        case 437:
        case 500:
        case 737:
        case 775:
        case 838:
        case 850:
        case 852:
        case 855:
        case 856:
        case 857:
        case 858:
        case 860:
        case 861:
        case 862:
        case 863:
        case 864:
        case 865:
        case 866:
        case 868:
        case 869:
        case 870:
        case 871:
        case 874:
        case 875:
        case 918:
        case 921:
        case 922:
        case 930:
        case 933:
        case 935:
        case 937:
        case 939:
        case 942:
        case 943:
        case 948:
        case 949:
        case 964:
        case 970:
        case 1006:
        case 1025:
        case 1026:
        case 1046:
        case 1097:
        case 1098:
        case 1112:
        case 1122:
        case 1123:
        case 1124:
        case 1140:
        case 1141:
        case 1142:
        case 1143:
        case 1144:
        case 1145:
        case 1146:
        case 1147:
        case 1148:
        case 1149:
        case 1250:
        case 1251:
        case 1252:
        case 1253:
        case 1254:
        case 1255:
        case 1256:
        case 1257:
        case 1258:
        case 1381:
        case 1383:
        case 33722:
            // Every listed id keeps its number after a Cp prefix, so 1252 gives Cp1252.
            return "Cp" + i;
        case 592:
            return "ISO8859-2";
        case 620:
        case 895:
            return "Cp" + i;
        case 932:
            // The only MS-prefixed result: 932 gives MS932.
            return "MS" + i;
        case 936:
        	return "GBK";
        case 950:
        	return "Big5_HKSCS";
        case 10000:
            return "MacSymbol";
        case 10006:
            return "MacGreek";
        case 10007:
            return "KOI8_R";
        case 10029:
            return "MacCentralEurope";
        default:
            // Any id not listed is rejected with an SQLException rather than guessed.
            throw DriverRegistry.newSqlException(
                    "Paradox driver doesn't know what's the meaning of codePageID "
                            + i
                            + ". Please email support@vendor.example a paradox sample file and tell him what's your local charset for support.",
                    786688);
        }

    }

    public static final int getCodePageId(String string) throws SQLException {
        if (string == null) {
            return 0;
        }
        // Three names share id 936, so GB18030 gives 936 but 936 gives back GBK. Likewise Cp950
        // and BIG5 both come back as Big5_HKSCS.
        if (string.equals("GBK") || string.equals("MS936")
                || string.equals("GB18030")) {
            return 936;
        }
        if (string.equals("Cp950") || string.equals("BIG5")
        		|| string.equals("Big5_HKSCS")) {
            return 950;
        }
        if (string.equals("MS932")) {
            return 932;
        }
        if (string.equals("MacSymbol")) {
            return 10000;
        }
        if (string.equals("MacGreek")) {
            return 10006;
        }
        if (string.equals("KOI8_R")) {
            return 10007;
        }
        if (string.equals("MacCentralEurope")) {
            return 10029;
        }
        if (string.equals("ISO8859-2")) {
            return 592;
        }
        // For remaining Cp or MS names, the text after the two-letter prefix, minus one trailing
        // C, goes to TypeConverter.toInt; for example, Cp1026C passes 1026.
        if (string.startsWith("Cp") || string.startsWith("MS")) {
            String string2 = string.substring(2);
            if (string2.endsWith("C")) {
            	// drop a trailing "C" suffix such as in Cp1026C
                string2 = string2.substring(0, string2.length() - 1);
            }
            return TypeConverter.toInt(string2, string);
        }
        // Any other name, such as UTF-8, yields 0, the same id as null.
        return 0;
    }

    /**
     * Rewrites b[off] through b[off+len-1] in place, masking each byte with 0xff so it indexes the
     * table as 0 to 255 rather than a negative number. Only id 850 uses dosToAnsi, and every
     * other id, including 1252, leaves the bytes untouched.
     */
    public static final void mapToAnsi(int codePageId, byte b[], int off,
            int len) {
        byte[] chars = null;
        switch (codePageId) {
        case 850: {
            chars = CodePageTables.dosToAnsi;
            break;
        }
        case WINDOWS_CODEPAGE: {
            // Text in this code page is already ANSI, so no table applies.
            chars = null;
            break;
        }
        default:
            break;
        }
        if (chars != null) {
            for (int i = 0; i < len; i++) {
                b[off + i] = chars[b[off + i] & 0xff];
            }
        }
    }

    /**
     * Reverse mapping through ansiToDos, applied only for id 850. Every other id, including 1252,
     * leaves the range unchanged.
     */
    public static final void mapToDos(int codePageId, byte b[], int off, int len) {
        byte[] chars = null;
        switch (codePageId) {
        case 850: {
            chars = CodePageTables.ansiToDos;
            break;
        }
        default:
            break;
        }
        if (chars != null) {
            for (int i = 0; i < len; i++) {
                b[off + i] = chars[b[off + i] & 0xff];
            }
        }

    }

}
