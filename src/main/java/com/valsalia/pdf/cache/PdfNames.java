/*
 * Holds shared constants for writing and reading PDF structure. The string constants spell the
 * names used as dictionary keys and values (catalog, page tree, cross-reference data, fonts, color
 * spaces, filters, annotations). A few single bytes and a byte pair cover line ends and spacing,
 * and a set of small integer codes closes the class. Every member is public static final, so
 * callers compare against or emit these values directly instead of repeating literals.
 */
package com.valsalia.pdf.cache;

public class PdfNames {
    /**
     * Each string is the name text without a leading slash, that is, what follows "/" in the file.
     */
    public static final String CONTENTS="Contents";
    public static final String VERSION="Version";
    public static final String XOBJECT="XObject";
    public static final String LENGTH="Length";
    public static final String LENGTH1="Length1";
    public static final String LENGTH2="Length2";
    public static final String BYTE_RANGE="ByteRange";
    public static final String ROOT="Root";
    public static final String COLUMNS="Columns";
    public static final String CATALOG="Catalog";
    public static final String TYPE="Type";
    public static final String SIZE="Size";
    public static final String XREF_STM="XRefStm";
    public static final String DOC_TIME_STAMP="DocTimeStamp";
    public static final String DOC_CHECKSUM="DocChecksum";
    public static final String PREV="Prev";
    public static final String PARENT="Parent";
    public static final String COUNT="Count";
    public static final String SIG="Sig";
    public static final String PAGES="Pages";
    public static final String RESOURCES="Resources";
    public static final String KIDS="Kids";
    public static final String MEDIA_BOX="MediaBox";
    public static final String CROP_BOX="CropBox";
    public static final String FONT_BBOX="FontBBox";
    public static final String FONT_WEIGHT="FontWeight";
    public static final String ROWS="Rows";
    /**
     * The value is the single-letter key of the encryption dictionary's permissions entry, not the
     * word in the constant's name.
     */
    public static final String PERMISSIONS="P";
    public static final String FLATE_DECODE="FlateDecode";
    /**
     * Abbreviated spelling of the Flate filter name allowed in inline image dictionaries; it is a
     * different string from FLATE_DECODE.
     */
    public static final String FLATE_SHORT="Fl";
    public static final String PAGE="Page";
    public static final String FILTER="Filter";
    public static final String EXT_G_STATE="ExtGState";
    public static final String SHADING="Shading";
    public static final String PATTERN="Pattern";
    public static final String FONT="Font";
    public static final String COLOR_SPACE="ColorSpace";
    public static final String COLOR_C="C";
    public static final String SUBTYPE="Subtype";
    public static final String BASE_FONT="BaseFont";
    public static final String TYPE0="Type0";
    public static final String TYPE1="Type1";
    public static final String TYPE3="Type3";
    public static final String MM_TYPE1="MMType1";
    public static final String TRUE_TYPE="TrueType";
    public static final String FLAGS="Flags";
    public static final String F_KEY="F";
    public static final String RANGE="Range";
    public static final String B_KEY="B";
    public static final String ROTATE="Rotate";
    public static final String STYLE="Style";
    public static final String S_KEY="S";
    public static final String PANOSE="Panose";
    public static final String WIDTH="Width";
    /**
     * Same text as W_LIST: PDF uses this key both for font width arrays and for the field-width
     * array of a cross-reference stream, so the two constants are equal by value.
     */
    public static final String W_ARRAY="W";
    public static final String W2_ARRAY="W2";
    public static final String WIDTHS="Widths";
    public static final String MISSING_WIDTH="MissingWidth";
    public static final String FIRST_CHAR="FirstChar";
    public static final String LAST_CHAR="LastChar";
    public static final String DECODE="Decode";
    public static final String ANNOT="Annot";
    public static final String ANNOTS="Annots";
    public static final String BBOX="BBox";
    public static final String RECT="Rect";
    public static final String MATRIX="Matrix";
    public static final String DEVICE_CMYK="DeviceCMYK";
    public static final String DEVICE_GRAY="DeviceGray";
    public static final String DEVICE_N="DeviceN";
    public static final String DEVICE_RGB="DeviceRGB";
    public static final String DEFAULT_CMYK="DefaultCMYK";
    public static final String DEFAULT_GRAY="DefaultGray";
    public static final String DEFAULT_RGB="DefaultRGB";
    public static final String CS_KEY="CS";
    public static final String INFO="Info";
    public static final String ENCRYPT="Encrypt";
    public static final String ID="ID";
    public static final String XREF="XRef";
    public static final String INDEX="Index";
    /**
     * Equal to W_ARRAY by value; the separate constant names the cross-reference stream use of the
     * key.
     */
    public static final String W_LIST="W";
    public static final String APPEARANCE="AP";
    /**
     * Carriage return followed by line feed, a two-byte line end.
     */
    public static final byte[] EOL_BYTES={'\r','\n'};
    /**
     * LF and NEWLINE hold the same byte, so either can be used where a single line feed is
     * written.
     */
    public static final byte LF='\n';
    public static final byte SPACE=32;
    public static final byte NEWLINE='\n';
    /**
     * Plain integer codes whose meaning is not given here. Codes within a group are distinct, but
     * KIND_ONE, LEVEL_ONE and MODE_ONE all equal 1, so a value alone does not tell which group it
     * came from.
     */
    public static final int KIND_THREE = 3;

    public static final int KIND_FOUR =  4;

    public static final int KIND_ONE = 1;

    public static final int KIND_TWO = 2;
    public static final int KIND_ZERO = 0;
    /**
     * NONE is -1, below every other code listed here, which start at 0.
     */
    public static final int NONE   = -1;

    public static final int LEVEL_ONE = 1;

    public static final int LEVEL_TWO = 2;

    public static final int LEVEL_THREE = 3;
    public static final int MODE_ONE = 1;

 public static final int MODE_ZERO = 0;

}
