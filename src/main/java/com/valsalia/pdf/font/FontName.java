/*
 * Turns font names into a comparable form with style flags, and finds a requested font in a list
 * of available fonts. The String constructor first maps known spellings through a static alias
 * table to a standard PDF font name or another preferred name. Only names that are neither aliases
 * nor standard are stripped of vendor, weight, slant and separator markers, which become the bold,
 * italic and light flags. The two static tables are filled once in the static initializer and
 * shared by isKnownFont, resolveName, getCachedEntry and getSubstitute. findFont tries exact
 * matches, then repeated getSubstitute steps, then a generic standard family chosen from the
 * descriptor's flags.
 */
package com.valsalia.pdf.font;

import com.valsalia.global.CacheMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.StringUtil;

import java.awt.Font;
import java.sql.SQLException;

/**
 Represents the name of a font.
 */
public class FontName 
{

    /**
     * Font flag: all glyphs have the same width.
     */
    public static final int FIXED_PITCH = 1;
    /**
     * Font flag: glyphs have serifs.
     */
    public static final int SERIF = 2;

    /**
     * Font flag: the font contains glyphs outside the standard Latin character set.
     */
    public static final int SYMBOLIC = 4;

    /**
     * Font flag: glyphs resemble cursive handwriting.
     */
    public static final int SCRIPT = 8;

    /**
     * Font flag: the font uses the standard Latin character set.
     */
    public static final int  NONSYMBOLIC = 32;

    /**
     * Font flag: glyphs are italic or oblique.
     */
    public static final int ITALIC = 64;

    /**
     * Single-bit values (2 to the 16th and 17th power), so they can be ORed into styleFlags with
     * the other constants without overlap.
     */
    public static final int ALL_CAP = 65536;
    public static final int SMALL_CAP = 131072;

    /**
     * Set through setForceBold and read by isForceBold, equals, toString, getStandardName and
     * findFont, so it is the only bold marker these methods share.
     */
    public static final int FORCE_BOLD = 262144;


    /**
     * The caller's name from the String constructor, which normalizeName cuts down to a stem with
     * no vendor, weight, slant or separator text; the protected constructors leave it null.
     */
    private String baseName;
    /**
     * Lookup name: the alias target for an alias, the name unchanged when it is already standard,
     * otherwise the normalized stem; equals and hashCode compare it case-insensitively.
     */
    private String name;
    /**
     * The caller's original spelling; when it is null (protected constructors), toString builds it
     * from name and flags and caches it here.
     */
    private String fullName;
    /**
     * Bitwise OR of the flag constants; setFlag changes one bit at a time through setStyleFlags.
     */
    private int styleFlags;
    /**
     * Set when normalizeName finds a light marker, or by the four-argument constructor; equals
     * compares it and toString uses it for a light suffix.
     */
    boolean light;

    /**
     * 在 PDF document中被指定的「標準」字型的数组
     */
    public static final String STANDARD_FONTS[] = {"Courier", "Courier-Bold", "Courier-BoldOblique",
        "Courier-Oblique", "Helvetica", "Helvetica-Bold", "Helvetica-BoldOblique",
        "Helvetica-Oblique", "Times-Roman", "Times-Bold", "Times-BoldItalic",
        "Times-Italic", "Symbol",
        "ZapfDingbats"
    };

    // The standard font names, and aliases mapping other font names to their replacements
    private static final CacheMap standardNames = new CacheMap(16, true);
    private static final CacheMap aliases = new CacheMap(16, true);


    /**
     * Runs once when the class loads, so every lookup method sees fully filled tables.
     */
    static
    {
        // Only STANDARD_FONTS entries go into standardNames, which lets isKnownFont tell standard
        // targets apart from alias targets that are not standard.
        for(int i = 0; i < STANDARD_FONTS.length; i++)
            standardNames.add(STANDARD_FONTS[i]);
        
        
        // Each group lists the spellings of one family and style, with comma-separated, hyphenated
        // and platform-suffixed forms written out one by one, so a new spelling needs its own
        // entry.
        aliases.put("CourierCourierNew", "Courier");
        aliases.put("CourierNew", "Courier");
        aliases.put("CourierNewPSMT", "Courier");
        aliases.put("LiberationMono", "Courier");
        aliases.put("NimbusMonL-Regu", "Courier");

        aliases.put("CourierNew,Bold", "Courier-Bold");
        aliases.put("CourierNewPS-BoldMT", "Courier-Bold");
        aliases.put("CourierNew-Bold", "Courier-Bold");
        aliases.put("LiberationMono-Bold", "Courier-Bold");
        aliases.put("NimbusMonL-Bold", "Courier-Bold");

        aliases.put("CourierNew,Italic", "Courier-Oblique");
        aliases.put("CourierNewPS-ItalicMT", "Courier-Oblique");
        aliases.put("CourierNew-Italic", "Courier-Oblique");
        aliases.put("LiberationMono-Italic", "Courier-Oblique");
        aliases.put("NimbusMonL-ReguObli", "Courier-Oblique");

        aliases.put("CourierNew,BoldItalic", "Courier-BoldOblique");
        aliases.put("CourierNewPS-BoldItalicMT", "Courier-BoldOblique");
        aliases.put("CourierNew-BoldItalic", "Courier-BoldOblique");
        aliases.put("LiberationMono-BoldItalic", "Courier-BoldOblique");
        aliases.put("NimbusMonL-BoldObli", "Courier-BoldOblique");


        aliases.put("Arial", "Helvetica");
        aliases.put("ArialMT", "Helvetica");
        aliases.put("LiberationSans", "Helvetica");
        aliases.put("NimbusSanL-Regu", "Helvetica");

        aliases.put("Arial,Bold", "Helvetica-Bold");
        aliases.put("Arial-BoldMT", "Helvetica-Bold");
        aliases.put("Arial-Bold", "Helvetica-Bold");
        aliases.put("LiberationSans-Bold", "Helvetica-Bold");
        aliases.put("NimbusSanL-Bold", "Helvetica-Bold");

        aliases.put("Arial,Italic", "Helvetica-Oblique");
        aliases.put("Arial-ItalicMT", "Helvetica-Oblique");
        aliases.put("Arial-Italic", "Helvetica-Oblique");
        aliases.put("Helvetica-Italic", "Helvetica-Oblique");
        aliases.put("LiberationSans-Italic", "Helvetica-Oblique");
        aliases.put("NimbusSanL-ReguItal", "Helvetica-Oblique");

        aliases.put("Arial,BoldItalic", "Helvetica-BoldOblique");
        aliases.put("Arial-BoldItalicMT", "Helvetica-BoldOblique");
        aliases.put("Helvetica-BoldItalic", "Helvetica-BoldOblique");
        aliases.put("LiberationSans-BoldItalic", "Helvetica-BoldOblique");
        aliases.put("NimbusSanL-BoldItal", "Helvetica-BoldOblique");


        aliases.put("TimesNewRoman", "Times-Roman");
        aliases.put("TimesNewRomanPSMT", "Times-Roman");
        aliases.put("TimesNewRomanPS", "Times-Roman");
        aliases.put("LiberationSerif", "Times-Roman");
        aliases.put("NimbusRomNo9L-Regu", "Times-Roman");

        aliases.put("TimesNewRoman,Bold", "Times-Bold");
        aliases.put("TimesNewRomanPS-BoldMT", "Times-Bold");
        aliases.put("TimesNewRomanPS-Bold", "Times-Bold");
        aliases.put("TimesNewRoman-Bold", "Times-Bold");
        aliases.put("LiberationSerif-Bold", "Times-Bold");
        aliases.put("NimbusRomNo9L-Medi", "Times-Bold");

        aliases.put("TimesNewRoman,Italic", "Times-Italic");
        aliases.put("TimesNewRomanPS-ItalicMT", "Times-Italic");
        aliases.put("TimesNewRomanPS-Italic", "Times-Italic");
        aliases.put("TimesNewRoman-Italic", "Times-Italic");
        aliases.put("LiberationSerif-Italic", "Times-Italic");
        aliases.put("NimbusRomNo9L-ReguItal", "Times-Italic");

        aliases.put("TimesNewRoman,BoldItalic", "Times-BoldItalic");
        aliases.put("TimesNewRomanPS-BoldItalicMT", "Times-BoldItalic");
        aliases.put("TimesNewRomanPS-BoldItalic", "Times-BoldItalic");
        aliases.put("TimesNewRoman-BoldItalic", "Times-BoldItalic");
        aliases.put("LiberationSerif-BoldItalic", "Times-BoldItalic");
        aliases.put("NimbusRomNo9L-MediItal", "Times-BoldItalic");


        aliases.put("Symbol,Italic", "Symbol");
        aliases.put("Symbol,Bold", "Symbol");
        aliases.put("Symbol,BoldItalic", "Symbol");
        aliases.put("SymbolMT", "Symbol");
        aliases.put("StandardSymL", "Symbol");

        aliases.put("Times", "Times-Roman");
        aliases.put("Times,Italic", "Times-Italic");
        aliases.put("Times,Bold", "Times-Bold");
        aliases.put("Times,BoldItalic", "Times-BoldItalic");

        aliases.put("ZapfDingbatsITC", "ZapfDingbats");
        aliases.put("Dingbats", "ZapfDingbats");
        aliases.put("MS-Gothic", "ZapfDingbats");
        
        // These targets are not in STANDARD_FONTS, so isKnownFont is false for them; the
        // constructor still skips normalizeName because the original name is an alias key.
        aliases.put("STKaiti", "STXingkai");
        
        
        aliases.put("STHeiti", "SimHei");
        aliases.put("STXihei", "SimHei");
        
        aliases.put("STSong", "Song");
        aliases.put("SimSun", "Song");
        aliases.put("NSimSun", "Song");
        aliases.put("STFangsong", "FangSong");
        aliases.put("STLiti", "LiSu");
    }

    /**Returns the base name*/
    public String getBaseName()
    {
        return baseName;
    }

    /**Sets the base name*/
    public void setBaseName(String baseName)
    {
        // Replacing the base name does not rerun normalization or touch name, so equals(String)
        // and getStandardName see the new value but hashCode and equals(FontName) do not.
        this.baseName = baseName;
    }

    /**Returns the font name*/
    public String getName()
    {
        return name;
    }

    /**Sets the font name*/
    public void setName(String name)
    {
        // hashCode is derived from name, so changing it alters the hash of an object that is
        // already stored in a hash-based collection.
        this.name = name;
    }

    /**Returns the font full name*/
    public String getFullName()
    {
        return fullName;
    }

    /**Sets the font full name*/
    public void setFullName(String fullName)
    {
        // A non-null value stops toString from rebuilding the full name from name and flags.
        this.fullName = fullName;
    }

    /**Returns true if any style flag is set.*/
    protected boolean hasStyleFlags()
    {
        // Any bit counts, including the symbolic and nonsymbolic bits, not just bold and italic.
        return styleFlags != 0;
    }

    /**Sets flags representing the style of the font.*/
    protected void setStyleFlags(int fontStyles)
    {
        this.styleFlags = fontStyles;
    }

    /**
     * Sets a bit with OR and clears it with AND of the complement; for example, clearing ITALIC
     * from 66 (SERIF plus ITALIC) leaves 2.
     */
    private void setFlag(int flag, boolean set)
    {
        if(set)
            setStyleFlags(styleFlags | flag);
        else
            setStyleFlags(styleFlags & (~flag));
    }

    private boolean hasFlag(int flag)
    {
        return (styleFlags & flag) != 0;
    }

    protected void setForceBold(boolean forceBold)
    {
        setFlag(FORCE_BOLD, forceBold);
    }

    /**Returns true if the text displayed with the specified font needs to be rendered bold.*/
    public boolean isForceBold()
    {
        return hasFlag(FORCE_BOLD);
    }

    /**Sets the italic flag*/
    protected void setItalic(boolean italic)
    {
        setFlag(ITALIC, italic);
    }

    /**Returns the is italic flag*/
    public boolean isItalic()
    {
        return hasFlag(ITALIC);
    }

    public boolean isScript()
    {
        return hasFlag(SCRIPT);
    }

    public void setScript(boolean script)
    {
        setFlag(SCRIPT, script);
    }

    /**Returns the is Fixed Pitch flag*/
    public boolean isFixedPitch()
    {
        return hasFlag(FIXED_PITCH);
    }

    /**Sets the fixed pitch flag*/
    public void setFixedPitch(boolean fixedPitch)
    {
        setFlag(FIXED_PITCH, fixedPitch);
    }

    /**Returns the is Serif flag*/
    public boolean isSerif()
    {
        return hasFlag(SERIF);
    }

    /**Sets the is Serif flag*/
    public void setSerif(boolean serif)
    {
        setFlag(SERIF, serif);
    }

    /**Returns the is Symbolic flag*/
    public boolean isSymbolic()
    {
        return hasFlag(SYMBOLIC);
    }

    /**Sets the is Symbolic and is not NonSymbolic flags*/
    public void setSymbolic(boolean symbolic)
    {
        // Keeps the two bits mutually exclusive: setSymbolic(true) on a value of 32 leaves 4, and
        // setSymbolic(false) leaves 32.
        setFlag(SYMBOLIC, symbolic);
        setFlag(NONSYMBOLIC, !symbolic);
    }

    /**Returns the is Non Symbolic flag*/
    public boolean isNonSymbolic()
    {
        return hasFlag(NONSYMBOLIC);
    }

    /**Sets the is Non Symbolic and is not Symbolic flags*/
    public void setNonSymbolic(boolean non_symbolic)
    {
        // Mirror of setSymbolic, so after either call exactly one of the two bits is set.
        setFlag(NONSYMBOLIC, non_symbolic);
        setFlag(SYMBOLIC, !non_symbolic);
    }

    /**Builds the font name from a AWT font*/
    public FontName(Font font)
    {
        // Aliasing and normalization run first; the AWT bold and italic states then overwrite
        // whatever flags normalization found, and can clear them.
        this(font.getName());
        setForceBold(font.isBold());
        setItalic(font.isItalic());
    }

    /**Builds the standardized font name*/
    public FontName(String fontName)
    {
        // Example: an alias key such as "CourierNew" becomes its standard target here, while
        // baseName and fullName keep "CourierNew".
        this.name = fontName;
        
        if (aliases.containsKey(this.name)) {
            this.name = (String) aliases.get(this.name);
        }
        
        this.baseName = fontName;
        this.fullName = fontName;
        
        // Normalization runs only when the mapped name is not standard and the original is not an
        // alias key, so alias targets outside STANDARD_FONTS are also left untouched.
        if(!isKnownFont(this.name) && !aliases.containsKey(fontName)) {
        	normalizeName();
        }
    }

    // Strips vendor and style markers from the base name and records them as style flags
    private void normalizeName() {
        boolean adobe = false;

        // A leading five-character vendor prefix is removed; the " Std R", " Std L" and " Std M"
        // endings then become nothing, the light flag, or a "-Medium" marker. For example, "...
        // Std L" keeps only the part before the ending and sets light.
        if(baseName.startsWith("Adobe")) {
            adobe = true;
            baseName = baseName.substring(5);
            if(baseName.endsWith(" Std R"))
                baseName = baseName.substring(0, baseName.length() - 6);
            else if(baseName.endsWith(" Std L")) {
                light = true;
                baseName = baseName.substring(0, baseName.length() - 6);
            } else if(baseName.endsWith(" Std M"))
                baseName = baseName.substring(0, baseName.length() - 6) + "-Medium";
        } else if(baseName.indexOf("-Acro") >= 0) {
            // The "-Acro" marker is removed wherever it occurs and also counts as the vendor case
            // for the "Std" handling below.
            baseName = StringUtil.replace(baseName, "-Acro", "");
            adobe = true;
        }
        // Vendor names lose both a trailing "Std" and any "Std-"; other names lose a trailing
        // "Std", or when there is none, every "Std-" and " Std ".
        if(adobe) {
            if(baseName.endsWith("Std"))
                baseName = baseName.substring(0, baseName.length() - 3);
            baseName = StringUtil.replace(baseName, "Std-", "");
        } else if(baseName.endsWith("Std"))
            baseName = baseName.substring(0, baseName.length() - 3);
        else {
            baseName = StringUtil.replace(baseName, "Std-", "");
            baseName = StringUtil.replace(baseName, " Std ", "");
        }
        // Drops a two-letter "ST" prefix when the third character is A to Z and the fourth is
        // lowercase or above; for example, "STAbcd" becomes "Abcd".
        if(baseName.startsWith("ST") && baseName.length() > 4 && baseName.charAt(2) >= 65 && baseName.charAt(2) <= 90 && baseName.charAt(3) >= 97) {
            baseName = baseName.substring(2);
        }
        // Checked before the generic searches below, so "Foo-BoldIt" yields bold plus italic with
        // stem "Foo" instead of leaving a stray "It".
        if(baseName.endsWith("-BoldIt")) {
            setForceBold(true);
            setItalic(true);
            baseName = baseName.substring(0, baseName.length() - 7);
        } else if(baseName.endsWith("-It")) {
            setItalic(true);
            baseName = baseName.substring(0, baseName.length() - 3);
        }
        
        // lcname is recomputed after each cut so that positions found case-insensitively stay
        // valid indexes into baseName. Each marker removes only its first occurrence.
        String lcname = baseName.toLowerCase();
        int pos = lcname.indexOf("bold");

        // Example: "Foo,BoldItalic" loses "Bold" at index 4 to give "Foo,Italic", then "Italic" at
        // index 4 to give "Foo,", and the comma goes in the final cleanup.
        if(pos >= 0)
        {
            setForceBold(true);
            baseName = baseName.substring(0, pos) + baseName.substring(pos + 4);
            lcname = baseName.toLowerCase();
        }

        pos = lcname.indexOf("heavy");
        if(pos >= 0)
        {
            setForceBold(true);
            baseName = baseName.substring(0, pos) + baseName.substring(pos + 5);
            lcname = baseName.toLowerCase();
        }

        pos = lcname.indexOf("italic");
        if(pos >= 0) {
            setItalic(true);
            baseName = baseName.substring(0, pos) + baseName.substring(pos + 6);
            lcname = baseName.toLowerCase();
        }

        // Unlike bold, heavy and italic, the oblique and light markers are removed only when they
        // do not start the name (index above 0).
        pos = lcname.indexOf("oblique");
        if(pos > 0) {
            setItalic(true);
            baseName = baseName.substring(0, pos) + baseName.substring(pos + 7);
            lcname = baseName.toLowerCase();
        }
        pos = lcname.indexOf("light");
        if(pos > 0)
        {
            light = true;
            baseName = baseName.substring(0, pos) + baseName.substring(pos + 5);
            lcname = baseName.toLowerCase();
        }
        // Final cleanup removes regular-weight words and every comma, space and hyphen, so
        // "Foo-Medium" from the vendor branch ends up as "FooMedium".
        baseName = StringUtil.replace(baseName, "Normal", "");
        baseName = StringUtil.replace(baseName, "Regular", "");
        baseName = StringUtil.replace(baseName, "Roman", "");
        baseName = StringUtil.replace(baseName, "Plain", "");
        baseName = StringUtil.replace(baseName, ",", "");
        baseName = StringUtil.replace(baseName, " ", "");
        baseName = StringUtil.replace(baseName, "-", "");
        // name is replaced only here, so the normalized stem becomes the lookup name that equals
        // and hashCode use.
        name = baseName;
    }

    public int hashCode()
    {
        // Lowercased to match the case-insensitive name comparison in equals(FontName).
        return name.toLowerCase().hashCode();
    }

    public String toString()
    {
        // Only objects from the protected constructors reach this branch, because the String
        // constructor always sets fullName.
        if(fullName == null)
        {
            StringBuffer stringbuffer = new StringBuffer();
            stringbuffer.append(name);
            // A bare "TimesNew" stem gets "Roman" appended before any style suffix is added.
            if(name.equalsIgnoreCase("TimesNew"))
                stringbuffer.append("Roman");
            if(isForceBold())
            {
                // Bold takes priority over light: bold with italic gives "-BoldOblique", bold
                // alone gives "-Bold", italic alone gives "-Italic", then light gives "-Light"; a
                // plain "Times" gives "-Roman".
                if(isItalic())
                    stringbuffer.append("-BoldOblique");
                else
                    stringbuffer.append("-Bold");
            } else
            if(isItalic())
                stringbuffer.append("-Italic");
            else
            if(light)
                stringbuffer.append("-Light");
            else
            if(name.equalsIgnoreCase("Times"))
                stringbuffer.append("-Roman");
            fullName = stringbuffer.toString();
        }
        return fullName;
    }

    public boolean equals(final Object o)
    {
        if(o instanceof FontName)
        {
            FontName fontname = (FontName)o;
            // Two FontName objects are equal when their names match ignoring case and their bold,
            // italic and light states agree; serif, fixed-pitch, symbolic and script bits are not
            // compared.
            return name.equalsIgnoreCase(fontname.name) && isForceBold() == fontname.isForceBold() && isItalic() == fontname.isItalic() && light == fontname.light;
        }
        if(o instanceof String)
        {
            String s = (String)o;
            // A string matches if it equals, ignoring case, any of the lookup name, the stripped
            // base name or the original full name.
            return name.equalsIgnoreCase(s) || baseName.equalsIgnoreCase(s) || fullName.equalsIgnoreCase(s);
        } else
        {
            return false;
        }
    }

    /**
     * Sets name and flags but leaves baseName and fullName null, so toString builds a suffixed
     * name on first use.
     */
    protected FontName(String name, boolean forceBold, boolean italic, boolean light)
    {
        this(name, forceBold, italic);
        this.light = light;
    }

    /**
     * Used by findFont to build a generic family name with the requested bold and italic states.
     */
    protected FontName(String name, boolean forceBold, boolean italic)
    {
        this.name = name;
        setForceBold(forceBold);
        setItalic(italic);
    }

    /**Returns true if the name is a standard font or an alias of one.*/
    public static boolean isKnownFont(String name)
    {
        // True for a standard name itself or for an alias whose target is standard; aliases with
        // non-standard targets return false.
        return standardNames.containsKey(name) || standardNames.containsKey(aliases.get(name));
    }
    
    public static String resolveName(String name)
    {
        // Standard names resolve to their own entry, and other names fall back to their alias
        // target.
        Object obj = standardNames.get(name);
        if(obj == null)
            obj = aliases.get(name);
        return (String) obj;
    }

    public static ObjectList getCachedEntry(String name)
    {
        // For a standard name, the list starts with its entry and collectKeys is given that name;
        // for an alias, it starts with the target and collectKeys is given the target. Unknown
        // names give an empty list.
        ObjectList pair = new ObjectList();
        Object mappedName = standardNames.get(name);
        if(mappedName != null)
        {
            pair.add(mappedName);
            aliases.collectKeys(pair, name);
        } else
        {
            mappedName = aliases.get(name);
            if(mappedName != null)
            {
                pair.add(mappedName);
                aliases.collectKeys(pair, mappedName);
            }
        }
        return pair;
    }

    public static String getSubstitute(String name)
    {
        String substitute = null;

        // Returns one substitution step or null; findFont calls it repeatedly, so for example
        // "FooNew" becomes "Foo", and the chain stops when a step yields null.
        Object mappedName = aliases.get(name);

        if(mappedName != null)
            substitute = (String)mappedName;
        else
        if(name.endsWith("New"))
            substitute = name.substring(0, name.length() - 3);
        else
        if(name.equalsIgnoreCase("Arial"))
            substitute = "Helvetica";
        else
        if(name.equalsIgnoreCase("Times"))
            substitute = "Serif";
        else
        if(name.equalsIgnoreCase("Helvetica"))
            substitute = "SansSerif";
        else
        if(name.equalsIgnoreCase("Courier"))
            substitute = "Monospaced";
        else
        if(name.equalsIgnoreCase("StandardSymbolsL"))
            substitute = "Symbol";
        else
        if(name.equalsIgnoreCase("Dingbats"))
            substitute = "ZapfDingbats";
        else
        if(name.equalsIgnoreCase("SymbolMT"))
            substitute = "Symbol";
        else
        if(name.equalsIgnoreCase("ArialMT"))
            substitute = "Arial";
        else
        if(name.equalsIgnoreCase("ArialMT"))
            substitute = "Arial";
        else
        if(name.equalsIgnoreCase("TimesNewPSMT"))
            substitute = "Verdana";

        return substitute;
    }

    /**Returns a valid PDF standard name from the given FontName.*/
    public static String getStandardName(FontName f)
    {
        String standardName;
        // A null font falls back to the regular serif standard name.
        if(f == null)
        {
            standardName = "Times-Roman";
        } else
        {
            boolean bold = f.isForceBold();
            if(f.getBaseName() != null)
            {
                String bn = f.getBaseName().toLowerCase();
                // Bold is also inferred from "bold", "black" or "heavy" anywhere in the base name,
                // so a base name "FooBlack" marked serif and italic gives the serif bold-italic
                // name.
                bold = bold || bn.contains("bold") || bn.contains("black") || bn.contains("heavy");
            }
            // Fixed pitch is checked before serif, so a font with both bits gets the fixed-pitch
            // family; plain fixed-pitch and sans names get no suffix, while plain serif gets
            // "-Roman".
            if(f.isFixedPitch())
            {
                standardName = "Courier";
                if(bold && f.isItalic())
                    standardName += "-BoldOblique";
                else
                if(bold)
                    standardName += "-Bold";
                else
                if(f.isItalic())
                    standardName += "-Oblique";
            } else
            if(f.isSerif())
            {
                standardName = "Times";
                if(bold && f.isItalic())
                    standardName = standardName + "-BoldItalic";
                else
                if(bold)
                    standardName = standardName + "-Bold";
                else
                if(f.isItalic())
                    standardName = standardName + "-Italic";
                else
                    standardName = standardName + "-Roman";
            } else
            {
                standardName = "Helvetica";
                if(bold && f.isItalic())
                    standardName = standardName + "-BoldOblique";
                else
                if(bold)
                    standardName = standardName + "-Bold";
                else
                if(f.isItalic())
                    standardName = standardName + "-Oblique";
            }
        }
        return standardName;
    }

    /**
     * Returns the first entry of fonts that matches, trying fallbacks from most to least specific,
     * or null when none match; with a null descriptor only font_name is tried.
     */
    public static Object findFont(ObjectList fonts, String font_name, FontDescriptor fd, boolean substitute) throws SQLException {
        int index = -1;
    	// The descriptor itself is tried first; font_name is tried next only when it differs from
    	// the descriptor's name, which avoids repeating the same lookup.
    	if (fd != null) {
            index = fonts.indexOf(fd);
            if (index < 0 && !font_name.equalsIgnoreCase(fd.getName())) {
                index = fonts.indexOf(font_name);
            }
            if (index < 0) {
                // Then the descriptor's base name, and then each step of its getSubstitute chain
                // until a step matches or the chain ends.
                index = fonts.indexOf(fd.getBaseName());
                if (index < 0) {
                    String substitute_name = FontName.getSubstitute(fd.getBaseName());
                    for (; substitute_name != null; substitute_name = FontName.getSubstitute(substitute_name)) {
                        if ((index = fonts.indexOf(substitute_name)) >= 0) {
                            break;
                        }
                    }
                    // The requested name's own substitution chain is tried only when it differs
                    // from the base name, whose chain was already tried.
                    if (index < 0 && !font_name.equalsIgnoreCase(fd.getBaseName())) {
                        substitute_name = FontName.getSubstitute(font_name);
                        for (; substitute_name != null; substitute_name = FontName.getSubstitute(substitute_name)) {
                            if ((index = fonts.indexOf(substitute_name)) >= 0) {
                                break;
                            }
                        }
                    }
                    if (index < 0) {
                        // A few specific names get a direct retry; the last two are tried only
                        // when the descriptor is bold.
                        if (fd.getName().equalsIgnoreCase("Symbol") || fd.getName().equalsIgnoreCase("\u9ed1\u4f53")) {
                            index = fonts.indexOf(fd.getName());
                        } else if (fd.getName().equalsIgnoreCase("Song")) {
                            index = fonts.indexOf("宋体");
                        } else if (fd.getName().equalsIgnoreCase("华文中宋") && fd.isForceBold()) {
                            index = fonts.indexOf("华文中宋");
                        } else if (fd.getName().equalsIgnoreCase("宋体") && fd.isForceBold()) {
                            index = fonts.indexOf("宋体");
                        }
                        if (index < 0) {
                            // As a last resort, when substitution is allowed, a generic family is
                            // chosen from the fixed-pitch and serif flags, and only bold and
                            // italic are carried over.
                            if (substitute) {
                                // bit 1: bold, bit 2: italic
                                int fs = 0;
                                if (fd.isForceBold()) {
                                    fs |= 1;
                                    fd.setForceBold(true);
                                }
                                if (fd.isItalic()) {
                                    fs |= 2;
                                    fd.setItalic(true);
                                }
                                // A nonzero italic angle or the script flag also selects the
                                // italic variant; for example, a bold serif descriptor with a
                                // slanted angle builds a serif name with both bits set (fs 3).
                                if (fd.getItalicAngle() != 0 || fd.isScript()) {
                                    fs |= 2;
                                }
                                String freeName = null;
                                if (fd.isFixedPitch()) {
                                    freeName = "Courier";
                                } else if (fd.isSerif()) {
                                    freeName = "Times";
                                } else {
                                    freeName = "Helvetica";
                                }
                                FontName fName = new FontName(freeName, (fs & 1)>0, (fs & 2)>0);
                                index = fonts.indexOf(fName);
                            }
                        }
                    }
                }
            }
        } else {
            index = fonts.indexOf(font_name);
        }
        // index stays negative when every lookup failed, and that is reported as null, not as an
        // exception.
        return (index < 0) ? null : fonts.get(index);
    }

}
