/*
 * Collects static helpers for the XML classes: decoding character references, escaping and
 * emitting values as text, normalising whitespace, resolving URIs, writing nullable strings to
 * data streams, and testing element and attribute names. The name-test helpers share one scheme. A
 * String or QualifiedName is compared by name through stringsMatch, a ValueMapper decides by
 * itself, and any other object gets a fallback result.
 */
package com.valsalia.xml;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

public class XmlUtils {
    /**
     * Folds the digits, read in the given radix, into a code point and then appends it as one char
     * or as a surrogate pair. Every digit must be valid for the radix, since Character.digit gives
     * -1 otherwise. For example, hex 1F600 yields 128512, which is above 65535 and takes the pair
     * branch.
     */
    public static void appendCharRef(CharStringBuilder buf, char[] code,
                                     int start, int length, int radix)
            throws XmlException {
        int cp = 0;
        for (int i = 0; i < length; ++i) {
            cp *= radix;
            cp += Character.digit(code[start + i], radix);
        }
        // 1114112 is one past the highest Unicode code point.
        if (cp >= 1114112) {
            throw new XmlException(2, "err:XQST0090",
                                   "Character reference to illegal XML character:" +
                                   (radix == 10 ? "&#" : "&#x")
                                   + new String(code, start, length) + ";");
        }
        if (cp >= 65536) {
            // Encode supplementary code points as a surrogate pair.
            cp -= 65536;
            // Continuing the example, 128512 minus 65536 is 62976. Its top ten bits (61) plus
            // 0xd800 give 0xd83d, and its low ten bits (512) plus 0xdc00 give 0xde00.
            buf.append((char) ((cp >> 10) + 0xd800));
            buf.append((char) ((cp & 0x3ff) + 0xdc00));
        } else if ( (cp < 32 && cp != 9 && cp != 13 && cp != 10) ||
                   (cp >= 0xd800 && cp < 0xe000)
                   || cp >= 0xfffe) {
            // This rejects control characters other than tab, CR and LF, the surrogate range, and
            // the values 0xfffe and 0xffff.
            throw new XmlException(2, "err:XQST0090",
                                   "Character reference to illegal XML character:" +
                                   (radix == 10 ? "&#" : "&#x")
                                   + new String(code, start, length) + ";");
        } else {
            buf.append((char) cp);
        }
    }

    /**
     * Appends each char's numeric code, in hex for radix 16 and in decimal otherwise, with nothing
     * between codes. Decimal digits come out lowest first, so each one is inserted at the offset
     * saved before the loop: for 'A' (65) it writes 5 and then puts 6 before it.
     */
    protected static void appendCharCodes(CharStringBuilder buf, String str,
                                          int radix) {
        for (int i = 0; i < str.length(); ++i) {
            int ch = str.charAt(i);
            if (radix == 16) {
                buf.appendString(Integer.toHexString(ch));
            } else {
                int offset = buf.getCount();
                do {
                    int digit = ch % 10;
                    buf.insert(offset, (char) ('0' + digit));
                    ch /= 10;
                } while (ch != 0);
            }
        }
    }

    public static final String normalizeSpace(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        char[] source = str.toCharArray();
        return normalizeSpace(source, 0, source.length);
    }

    /**
     * Turns each run of space, tab, CR and LF into one space and drops leading whitespace, because
     * lastChar starts as a space. A trailing run still leaves one space, so "  a  b  " becomes "a
     * b ".
     */
    public static final String normalizeSpace(char[] str, int offset,
                                              int length) {
        char[] temp = new char[length];
        int offset2 = 0;
        char lastChar = ' ';
        // The loop reads length chars starting at offset.
        int end = offset + length;
        while (offset < end) {
            char ch = str[offset++];
            switch (ch) {
            case ' ':
            case '\r':
            case '\n':
            case '\t':
                if (lastChar == ' ') {
                    continue;
                }
                ch = ' ';
            }
            temp[offset2++] = ch;
            lastChar = ch;
        }
        return new String(temp, 0, offset2);
    }

    public static boolean isAbsoluteUri(String uri) {
        try {
            java.net.URI obj = new java.net.URI(uri);
            return obj.isAbsolute();
        } catch (java.net.URISyntaxException ex) {
            return false;
        }
    }

    public static String resolveRelativeUri(String baseUri, String url) throws
            XmlException {
        return null;
    }

    public static String resolveUri(String baseUri, String url) throws
            XmlException {
        // An absolute url is returned as given without parsing baseUri, so a malformed base causes
        // an error only for relative urls.
        if (XmlUtils.isAbsoluteUri(url)) {
            return url;
        }
        try {
            return new java.net.URI(baseUri).resolve(new java.net.URI(url)).toString();
        } catch (java.net.URISyntaxException ex) {
            throw new XmlException(3, "err:XPTY0004",
                                   "Invalid URI " + url);
        }
    }

    protected static final void emitIfPresent(SqlVisitor filter,
                                              CharStringBuilder buf,
                                              String encoding) throws
            SQLException {
        // Does nothing without a visitor or when the buffer is empty.
        if (filter != null && buf.getCount() > 0) {
            filter.visit(buf, encoding);
        }
    }

    protected static void emit(SqlVisitor filter, CharStringBuilder buf,
                               Object value, String encoding) throws
            SQLException {
        // Branches on the runtime type and the first match wins, so a Renderable that is also a
        // ColumnNameList renders itself instead of being walked. Strings and unknown objects are
        // escaped as text, numbers and booleans are appended through toString without escaping,
        // and null appends nothing.
        if (value instanceof Renderable) {
            ((Renderable) value).render(filter, buf, encoding);
        } else if (value instanceof ColumnNameList) {
            com.valsalia.global.ColumnNameList list = (com.valsalia.global.ColumnNameList)
                                                  value;
            for (int i = 0; i < list.size(); ++i) {
                emit(filter, buf, list.get(i), encoding);
            }
        } else if (value instanceof String) {
            escapeText(buf, (String) value, false);
        } else if (value instanceof Number) {
            buf.appendString(((Number) value).toString());
        } else if (value instanceof Boolean) {
            buf.appendString(((Boolean) value).toString());
        } else if (value != null) {
            String str = com.valsalia.global.TypeConverter.toStr(value, encoding);
            escapeText(buf, str, false);
        }
    }

    /**
     * Quotes become &quot; only inside attributes; other chars outside the XML character range are
     * dropped.
     */
    protected static void escapeText(CharStringBuilder buf, String str,
                                     boolean inAttr) {
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            char ch = str.charAt(i);
            switch (ch) {
            case '\r':
            case '\n':
            case '\t':
                buf.append(ch);
                break;

            // Markup characters are escaped in both modes: a<b&c is appended as a&lt;b&amp;c.
            case '<':
                buf.appendString("&lt;");
                break;

            case '>':
                buf.appendString("&gt;");
                break;

            case '&':
                buf.appendString("&amp;");
                break;

            case '\'':
                if (inAttr) {
                    buf.append(ch);
                } else {
                    buf.append(ch);
                }
                break;
            case '\"':
                if (inAttr) {
                    buf.appendString("&quot;");
                } else {
                    buf.append(ch);
                }
                break;

            default:
                if ( (ch >= 32 && ch <= 0xd7ff) ||
                    (ch >= 0xe000 && ch <= 0xFFFD) ||
                    (ch >= 0x10000 && ch <= 0x10FFFF)) {
                    buf.append(ch);
                } else if (Character.isHighSurrogate(ch) && i + 1 < len
                           && Character.isLowSurrogate(str.charAt(i + 1))) {
                    // A high surrogate is kept only together with the low surrogate that follows
                    // it, and both are consumed by advancing i. A lone surrogate of either kind is
                    // dropped.
                    buf.append(ch);
                    buf.append(str.charAt(++i));
                }
            }
        }
    }

    protected static void writeDoctypeId(CharStringBuilder buf,
                                         String[] publicAndSystem) {
        // Appends a space and the DOCTYPE external identifier, where element 0 is the public id
        // and element 1 the system id. A null public id selects the SYSTEM form, and both ids are
        // appended without added quotes.
        buf.append(' ');
        if (publicAndSystem[0] == null) {
            buf.appendString("SYSTEM");
        } else {
            buf.appendString("PUBLIC");
            buf.append(' ');
            buf.appendString(publicAndSystem[0]);
        }
        buf.append(' ');
        buf.appendString(publicAndSystem[1]);
    }

    public static String readNullableString(DataInput in) throws IOException {
        // The marker byte is read only after an empty UTF record, so a non-empty string is
        // consumed as a single record. After an empty record, a marker of 0 keeps the empty
        // string.
        String str = in.readUTF();
        // An empty string followed by a 1 marker stands for null.
        if (str.length() == 0 && in.readByte() == 1) {
            str = null;
        }
        return str;
    }

    public static void writeNullableString(DataOutput out, String str) throws
            IOException {
        // Null and empty strings both write an empty record and differ only in the marker byte
        // that follows; non-empty strings get no marker.
        if (null == str) {
            out.writeUTF("");
            out.writeByte(1);
        }
        else if (str.length() == 0) {
            out.writeUTF("");
            out.writeByte(0);
        }
        else {
            out.writeUTF(str);
        }
    }

    public static Object substituteIfMatch(XmlElement elementNode,
                                           Object aliasName,
                                           boolean matchCase) {
        // Returns the element's value when the test matches its prefix, and otherwise returns
        // aliasName itself, including when a String or QualifiedName test fails. A ValueMapper
        // supplies its own result.
        if (aliasName instanceof String) {
            if (XmlUtils.stringsMatch(elementNode.getPrefix(), (String) aliasName,
                                      matchCase)) {
                return elementNode.getValue();
            }
        } else if (aliasName instanceof QualifiedName) {
            if (XmlUtils.stringsMatch(elementNode.getPrefix(),
                                      ( (QualifiedName) aliasName).getPrefix(),
                                      matchCase)) {
                return elementNode.getValue();
            }
        } else if (aliasName instanceof ValueMapper) {
            return ( (ValueMapper) aliasName).attributeValue(elementNode,
                    matchCase);
        }
        return aliasName;
    }

    public static Object substituteIfMatchStep(XmlAttribute attr,
                                               Object aliasName,
                                               boolean matchCase) {
        // Follows the same scheme for attributes, comparing against getName and returning
        // textValue on a match.
        if (aliasName instanceof String) {
            if (XmlUtils.stringsMatch(attr.getName(), (String) aliasName, matchCase)) {
                return attr.textValue;
            }
        } else if (aliasName instanceof QualifiedName) {
            if (XmlUtils.stringsMatch(attr.getName(),
                                      ( (QualifiedName) aliasName).getPrefix(),
                                      matchCase)) {
                return attr.textValue;
            }
        } else if (aliasName instanceof ValueMapper) {
            return ( (ValueMapper) aliasName).elementValue(attr, matchCase);
        }
        return aliasName;
    }

    public static String stringValue(Object obj, boolean matchCase) {
        // A String comes back as it is, a QualifiedName gives its prefix, and a list is replaced
        // by its head. An ExprFactory of kind 31 or 32 is replaced by its operand. A node of kind
        // 76 is unwrapped one more level only when matchCase is true, before toString is applied.
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof QualifiedName) {
            return ( (QualifiedName) obj).getPrefix();
        }
        if (obj instanceof XmlValueList) {
            obj = ( (XmlValueList) obj).getHead();
        }
        if (obj instanceof ExprFactory) {
            ExprFactory valueNode = (ExprFactory) obj;
            if (valueNode.kind == 31 ||
                valueNode.kind == 32) {
                obj = valueNode.operand;
                if (obj instanceof ExprFactory) {
                    ExprFactory valueNode2 = (ExprFactory) obj;
                    if (valueNode2.kind == 76 &&
                        matchCase) {
                        obj = valueNode2.operand;
                    }
                }
            } else if ( (valueNode.kind == 76) && matchCase) {
                obj = valueNode.operand;
            }
        }
        return obj.toString();
    }

    public static boolean matchesNameTest(XmlElement elementNode,
                                          Object aliasName, boolean matchCase) {
        // By name for a String or QualifiedName, by the ValueMapper's answer, and for any other
        // object only if it is this same element instance.
        if (aliasName instanceof String) {
            return XmlUtils.stringsMatch(elementNode.getPrefix(), (String) aliasName,
                                         matchCase);
        }
        if (aliasName instanceof QualifiedName) {
            return XmlUtils.stringsMatch(elementNode.getPrefix(),
                                         ( (QualifiedName) aliasName).getPrefix(),
                                         matchCase);
        }
        if (aliasName instanceof ValueMapper) {
            return ( (ValueMapper) aliasName).mapAttribute(elementNode,
                    matchCase);
        }
        return elementNode == aliasName;
    }

    public static boolean matchesStepTest(XmlAttribute attr, Object aliasName,
                                          boolean matchCase) {
        if (aliasName instanceof String) {
            return XmlUtils.stringsMatch(attr.getName(), (String) aliasName,
                                         matchCase);
        }
        if (aliasName instanceof QualifiedName) {
            return XmlUtils.stringsMatch(attr.getName(),
                                         ( (QualifiedName) aliasName).getPrefix(),
                                         matchCase);
        }
        if (aliasName instanceof ValueMapper) {
            return ( (ValueMapper) aliasName).mapElement(attr, matchCase);
        }
        return attr == aliasName;
    }

    public static boolean isAttributeStep(Object aliasName) {
        // A name starting with @ marks an attribute step, and value lists and expression nodes
        // answer through isValid and isLeaf. Anything else is false.
        if (aliasName instanceof String) {
            return XmlUtils.isAttributeName( (String) aliasName);
        }
        if (aliasName instanceof QualifiedName) {
            return XmlUtils.isAttributeName( ( (QualifiedName) aliasName).getPrefix());
        }
        if (aliasName instanceof XmlValueList) {
            return ( (XmlValueList) aliasName).isValid();
        }
        if (aliasName instanceof ExprFactory) {
            return ( (ExprFactory) aliasName).isLeaf();
        }
        return false;
    }

    public static boolean isAttributeName(String name) {
        // The name must be non-empty; an empty one makes charAt throw
        // StringIndexOutOfBoundsException.
        return name.charAt(0) == '@';
    }

    public static boolean stringsMatch(String s1, String s2, boolean matchCase) {
        // When matchCase is true the comparison ignores case, and when it is false the comparison
        // is exact. A null s1 matches only a null s2, while a null s2 against a non-null s1 is no
        // match.
        if (matchCase) {
            return s1 != null ? s1.equalsIgnoreCase(s2) : s1 == s2;
        } else {
            return s1 != null ? s1.equals(s2) : s1 == s2;
        }
    }

}
