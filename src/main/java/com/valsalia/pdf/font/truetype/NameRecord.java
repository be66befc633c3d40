package com.valsalia.pdf.font.truetype;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.IntHashtable;

import java.sql.SQLException;

/**
 * A name record in the name table.
 */

public class NameRecord implements Comparable
{

    /**
     * Copyright Message Name ID short
     */
    protected static final short COPYRIGHT_NAME_ID = 0;

    /**
     * Family Name Name ID short
     */
    protected static final short FAMILY_NAME_ID = 1;

    /**
     * Sub FamilyName Name ID short
     */
    protected static final short SUBFAMILY_NAME_ID = 2;

    /**
     * Unique ID Name ID short
     */
    protected static final short UNIQUE_ID_NAME_ID = 3;

    /**
     * Full Name Name ID short
     */
    protected static final short FULL_NAME_ID = 4;

    /**
     * Version Name Name ID short
     */
    protected static final short VERSION_NAME_ID = 5;

    /**
     * PostSCRIPT Name Name ID short
     */
    protected static final short POSTSCRIPT_NAME_ID = 6;

    /**
     * Trademark Name ID short
     */
    protected static final short TRADEMARK_NAME_ID = 7;

    /**
     * Typographic Family Name Name ID short
     */
    protected static final short TYPOGRAPHIC_FAMILY_NAME_ID = 16;

    /**
     * Typographic SubFamily Name Name ID short
     */
    protected static final short TYPOGRAPHIC_SUBFAMILY_NAME_ID = 17;

    /**
     * Compatible Full Name Name ID short
     */
    protected static final short COMPATIBLE_FULL_NAME_ID = 18;


    short platformId;
    short encodingId;
    short languageId;
    private IntHashtable strings;

    public NameRecord(BinaryStream input) throws SQLException
    {

        platformId = input.readShort();
        encodingId = input.readShort();
        languageId = input.readShort();

        strings = (IntHashtable) input.readJavaObject();
    }

    public void write(BinaryStream output) throws SQLException
    {
        output.writeShort(platformId);
        output.writeShort(encodingId);
        output.writeShort(languageId);
        output.writeJavaObject(strings);
    }

    /**
     * Constructor of an empty record.
     *
     * @param platformID  the platform id
     * @param encodingID  the encoding id
     * @param languageID  the language id
     */

    NameRecord(short platformID, short encodingID, short languageID)
    {
        this.platformId = platformID;
        this.encodingId = encodingID;
        this.languageId = languageID;
        this.strings = new IntHashtable();
    }

    /**
     * Constructor of a record to be used from another one.
     *
     * @param platformID   the new platform id
     * @param encodingID   the new encoding id
     * @param nameRecord  the NameRecord to use as base
     */

    NameRecord(short platformID, short encodingID, NameRecord nameRecord)
    {
        this.platformId = platformID;
        this.encodingId = encodingID;
        this.languageId = nameRecord.languageId;
        this.strings = nameRecord.strings;
    }

    protected int getSize()
    {
        return strings.getCount();
    }

    /**
     * Sets a string for a specific nameid.
     *
     * @param nameID  the name id
     * @param value   the string value
     */
    protected void setString(short nameID, String value)
    {
        strings.put(nameID, value);
    }

    /**
     * Gets a string for a specific nameid.
     *
     * @param nameID name id of the string
     * @return  the string
     */
    protected String getString(short nameID)
    {
        return (String) strings.get(nameID);
    }

    /**
     * Removes a string for a specific nameid.
     *
     * @param nameID  name id of the string
     */
    protected void removeString(short nameID)
    {
        strings.remove(nameID);
    }

    /**
     * Compares for equality with another NameRecord
     *
     * @param o  the other object to compare this one to
     * @return <b>true</b> if the objects are equal
     */
    @Override
    public boolean equals(Object o)
    {
        return compareTo(o) == 0;
    }

    /**
     * Compares with another NameRecord. It doesn't compare strings.
     *
     * @param o  the other compared object
     */
    @Override
    public int compareTo(Object o)
    {

        if (!(o instanceof NameRecord))
            return -1;

        NameRecord oNameRecord = (NameRecord) o;

        if (platformId > oNameRecord.platformId)
        {
            return 1;
        }

        if (platformId < oNameRecord.platformId)
        {
            return -1;
        }

        if (encodingId > oNameRecord.encodingId)
        {
            return 1;
        }

        if (encodingId < oNameRecord.encodingId)
        {
            return -1;
        }

        if (languageId > oNameRecord.languageId)
        {
            return 1;
        }

        if (languageId < oNameRecord.languageId)
        {
            return -1;
        }

        return 0;
    }

    /**
     * Gets the java charset name from the MS(3) or Mac(1) encoding ID.
     *
     * @param platformId the platform id value
     * @param encodingId the encoding id value
     * @return  the charset name
     */
    public static String getJavaCharset(int platformId, int encodingId, int languageId)
    {

        String javaCharset = "ISO_8859_1";

        switch (platformId)
        {
            // Unicode

            case 0:

                javaCharset = "UTF-16";
                break;


            // Macintosh encodings

            case 1:
                switch (encodingId)
                {
                    case 0:
                        javaCharset = "MacRoman";
                        break;
                    case 1:
                        javaCharset = "SJIS";
                        break;
                    case 2:
                        javaCharset = "Big5";
                        break;
                    case 3:
                        javaCharset = "EUC_KR";
                        break;
                    case 4:
                        javaCharset = "MacArabic";
                        break;
                    case 5:
                        javaCharset = "MacHebrew";
                        break;
                    case 6:
                        javaCharset = "MacGreek";
                        break;
                    case 7:
                        javaCharset = "MacCyrillic";
                        break;
                    case 8:
                        javaCharset = "MacSymbol";
                        break;
                    case 21:
                        javaCharset = "MacThai";
                        break;
                    case 25:
                        javaCharset = "GBK";
                        break;
                }
                break;


            // ISO encodings

            case 2:

                if (encodingId == 0)
                {
                    javaCharset = "US-ASCII";
                }
                else if (encodingId == 1)
                {
                    javaCharset = "ISO-10646-UCS-2";
                }

                break;


            // Microsoft encodings

            case 3:
                switch (encodingId)
                {
                    case 0:
                        javaCharset = "UTF-16"; // SYMBOL
                        break;
                    case 1:
                        javaCharset = "UTF-16";
                        break;
                    case 2:
                        javaCharset = "SJIS";
                        break;
                    case 3:
                        javaCharset = "GBK";
                        break;
                    case 4:
                        javaCharset = "Big5";
                        break;
                    case 5:
                        javaCharset = "EUC_KR";
                        break;
                    case 6:
                        javaCharset = "x-Johab";
                        break;
                    case 10:
                        javaCharset = "UTF-32";
                        break;
                }
        }

        return javaCharset;
    }

    /**
     * Returns whether the encoding or language is Chinese, Japanese or Korean.
     *
     * @param platformId the platform id value
     * @param encodingId the encoding id value
     * @return  true for a CJK encoding or language
     */
    public static boolean isCjk(int platformId, int encodingId, int languageId)
    {
        switch (platformId)
        {
            // Macintosh encodings
            case 1:
                switch (encodingId)
                {
                    case 1: // SJIS
                    case 2: // Big5
                    case 3: // EUC_KR
                    case 25: // GBK
                        return true;
                    default:
                        switch (languageId)
                        {
                            case 0xB:
                            case 0x13:
                            case 0x17:
                            case 0x21:
                                return true;
                            default:
                                return false;
                        }

                }
                // Microsoft encodings
            case 3:
                switch (encodingId)
                {
                    case /*2*/   0x02: // SJIS
                    case  /*3*/   0x03: // GBK
                    case   /*4*/   0x04: // Big5
                    case    /*5*/   0x05: // EUC-KR
                    case     /*6*/   0x06: // Johab
                        return true;
                    default:
                        switch (languageId)
                        {
                            case 0x0404:
                            case 0x0411:
                            case 0x0412:
                            case 0x0804:
                            case 0x0C04:
                            case 0x1004:
                                return true;
                        }
                }
        }
        return false;
    }
}
