package com.valsalia.pdf.font.metrics2;

import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.CacheMap;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.cache.CMapDataSource;
import com.valsalia.pdf.font.FontName;

import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AfmFontMetrics {
    private String comment;
    private String fontName;
    private String encodingScheme;
    private String characterSet;
    private String fontFamily;
    /**
    * Font bounding box.
    */
    private Rectangle2D.Float fontBBox;
    private String fullName;
    private String familyName;
    private int weightClass;
    private int flags;
    private String encodingName;
    /**
    * Number of glyphs in the font.
    */
    private int glyphCount;
    /**
    * Set when all characters have the same width.
    */
    private boolean fixedPitch;
    /**
    * Character widths.
    */
    private float[] charWidths;
    private boolean kerningEnabled;
    /**
    * Italic angle.
    */
    private float slant;
    private float descent;
    private float leading;
    private float stemThickness;
    /**
     * List of strings, one per standard character name.
     */
    private final List standardCharNames = new ArrayList();

    /**
     ** Average character width.
     */
    private float averageWidth;

    private float yMin;

    private float yMax;

    private float[] glyphBounds;

    /**
     ** Whether the font is symbolic.
     */
    private boolean symbolic;

    /**
     ** Minimum character width.
     */
    private float minWidth;

    /**
    * Maximum character width.
    */
    private float maxWidth;

    /**
    * List of {@link CharMetric} instances.
    */
    private List charMetrics = new ArrayList();
    /**
     * Map with the character names as keys, and the char metric
     * of that character as a value.
     */
    private Map charMetricsByName = new HashMap();
    /**
    * List of {@link KernPair} instances.
    */
    private List kernPairs = new ArrayList();
    /**
    * List of composite glyph descriptions (CompositeGlyph)
    */
    private List compositeGlyphs = new ArrayList();
    /**
    * List of track kerns (PairKern)
    */
    private List trackKerns = new ArrayList();
    /**
    * List of ligatures (PairKern)
    */
    private List ligatures = new ArrayList();
    /**
    * List of pair kerns (PairKern)
    */
    private List pairKerns = new ArrayList();
    /**
    * The metric sets; one of 0, 1 or 2.
    */
    private int metricSets = 0;
    /**
    * The ascent.
    */
    private float ascent;
    /**
    * Metrics by base font name. Standard fonts are registered up front and
    * hold their class name until their metrics are first loaded.
    */
    private static CacheMap metricsCache = new CacheMap(16, true);
    public float getCharWidth(String name) {
        float width = 0;
        CharMetric cm = (CharMetric)charMetricsByName.get(name);
        if (cm != null) {
            width = cm.getWidth();
        }
        return width;
    }
    public float getCharHeight(String name) {
        float height = 0;
        CharMetric cm = (CharMetric)charMetricsByName.get(name);
        if (cm != null) {
            height = cm.getHeight();
            if (height == 0) {
                height = (float)cm.getBounds().getHeight();
            }
        }
        return height;
    }
    public float computeAverageWidth() {
        float totalWidths = 0.0f;
        float characterCount = 0.0f;
        float average = 0.0f;
        int numberOfMetrics = charMetrics.size();
        for (int i = 0; i < numberOfMetrics; i++) {
            CharMetric next = (CharMetric)charMetrics.get(i);
            if (next.getWidth() > 0) {
                totalWidths += next.getWidth();
                characterCount += 1.0f;
            }
        }
        if (totalWidths > 0) {
            average = totalWidths / characterCount;
        }
        return average;
    }
    /**
    * Adds a standard character name.
    *
    * @param name The standard character name to add.
    */
    public void addStandardCharName(String name) {
        standardCharNames.add(name);
    }
    /**
    * Gets the standard character names.  This
    * method will return an unmodifiable list of Strings.
    *
    * @return The unmodifiable list of standard character names.
    */
    public List getStandardCharNames() {
        return Collections.unmodifiableList(standardCharNames);
    }
    /**
    * Returns the ascent.
    *
    * @return float
    */
    public float getAscent() {
        return ascent;
    }
    /**
    * Get the metric sets for this font.
    *
    * @return The metric sets for this font.
    */
    public int getMetricSets() {
        return metricSets;
    }
    /**
    * Sets the ascent.
    *
    * @param ascentValue The ascent to set
    */
    public void setAscent(float ascentValue) {
        this.ascent = ascentValue;
    }
    /**
    * Sets the desired metric sets to parse.
    *
    * @param metricSetsValue The desired metric sets to parse.
    */
    public void setMetricSets(int metricSetsValue) {
        if (metricSetsValue < 0 || metricSetsValue > 2) {
            throw new IllegalArgumentException("The metricSets attribute must be in the set {0,1,2} and not '" + 
                                               metricSetsValue + "'");
        }
        this.metricSets = metricSetsValue;
    }
    /**
    * This will get the fontName.
    *
    * @return Returns the fontName.
    */
    public String getFontName() {
        return fontName;
    }
    /**
    * Set the font name.
    */
    public void setFontName(String name) {
        this.fontName = name;
    }
    /**
    * This will get the encodingScheme.
    *
    * @return Returns the encodingScheme.
    */
    public String getEncodingScheme() {
        return encodingScheme;
    }
    /**
    * Set the font's encoding scheme.
    */
    public void setEncodingScheme(String scheme) {
        this.encodingScheme = scheme;
    }
    public String getCharacterSet() {
        return characterSet;
    }
    public void setCharacterSet(String name) {
        this.characterSet = name;
    }
    /**
    * This will get the fontFamily.
    *
    * @return Returns the fontFamily.
    */
    public String getFontFamily() {
        return fontFamily;
    }
    /**
    * Set the font family. May be null.
    */
    public void setFontFamily(String family) {
        this.fontFamily = family;
    }
    /**
    * This will get the fontBBox.
    *
    * @return Returns the fontBBox.
    */
    public Rectangle2D.Float getFontBBox() {
        return fontBBox;
    }
    /**
    * Set the font bounding box.
    */
    public void setFontBBox(Rectangle2D.Float box) {
        this.fontBBox = box;
    }
    /**
    * This will get the full name.
    *
    * @return Returns the full name.
    */
    public String getFullName() {
        return fullName;
    }
    /**
    * Set the full font name
    */
    public void setFullName(String fullNameValue) {
        this.fullName = fullNameValue;
    }
    public String getFamilyName() {
        return familyName;
    }
    public void setFamilyName(String name) {
        this.familyName = name;
    }
    /**
    * This will get the weightClass.
    *
    * @return Returns the weightClass.
    */
    public int getWeightClass() {
        return weightClass;
    }
    public void setWeightClass(int weight) {
        this.weightClass = weight;
    }
    public int getFlags() {
        return flags;
    }
    public void setFlags(int newFlags) {
        this.flags = newFlags;
    }
    public String getEncodingName() {
        return encodingName;
    }
    public void setEncodingName(String name) {
        this.encodingName = name;
    }
    public int getGlyphCount() {
        return glyphCount;
    }
    public void setGlyphCount(int newGlyphCount) {
        this.glyphCount = newGlyphCount;
    }
    public boolean isFixedPitch() {
        return fixedPitch;
    }
    public void setFixedPitch(boolean fixedPitchValue) {
        this.fixedPitch = fixedPitchValue;
    }
    public float[] getCharWidths() {
        return charWidths;
    }
    public void setCharWidths(float[] widths) {
        this.charWidths = widths;
    }
    public boolean isKerningEnabled() {
        return kerningEnabled;
    }
    public void setKerningEnabled(boolean newKerningEnabled) {
        this.kerningEnabled = newKerningEnabled;
    }
    /**
    * This will get the slant.
    *
    * @return Returns the slant.
    */
    public float getSlant() {
        return slant;
    }
    /**
    * Set the italic angle.
    */
    public void setSlant(float newslant) {
        this.slant = newslant;
    }
    /**
    * This will get the descent.
    *
    * @return Returns the descent.
    */
    public float getDescent() {
        return descent;
    }
    /**
    * Set the descent.
    */
    public void setDescent(float newDescent) {
        this.descent = newDescent;
    }
    /**
    * This will get the leading.
    *
    * @return Returns the leading.
    */
    public float getLeading() {
        return leading;
    }
    /**
    * Set the leading.
    */
    public void setLeading(float newleading) {
        this.leading = newleading;
    }
    /**
    * This will get the stem thickness.
    *
    * @return Returns the stem thickness.
    */
    public float getStemThickness() {
        return stemThickness;
    }
    /**
    * Set the stem thickness.
    */
    public void setStemThickness(float newstemthickness) {
        this.stemThickness = newstemthickness;
    }
    /**
    * This will get the comment.
    *
    * @return Returns the comment.
    */
    public String getComment() {
        return comment;
    }
    /**
    * Set the comment
    */
    public void setComment(String commentString) {
        this.comment = commentString;
    }
    /**
    * This will get the averageWidth.
    *
    * @return Returns the averageWidth.
    */
    public float getAverageWidth() {
        return averageWidth;
    }
    /**
    * Supply the average width if known.
    */
    public void setAverageWidth(float width) {
        this.averageWidth = width;
    }
    /**
    * This will get the yMin.
    *
    * @return Returns the yMin.
    */
    public float getYMin() {
        return yMin;
    }
    /**
    * Set the yMin value.
    */
    public void setYMin(float minimum) {
        this.yMin = minimum;
    }
    /**
    * This will get the yMax.
    *
    * @return Returns the yMax.
    */
    public float getYMax() {
        return yMax;
    }
    /**
    * Set the yMax value.
    *
    * @param maximum The yMaximum value.
    */
    public void setYMax(float maximum) {
        this.yMax = maximum;
    }
    /**
    * This will get the glyph bounds.
    *
    * @return Returns the glyph bounds.
    */
    public float[] getGlyphBounds() {
        return glyphBounds;
    }
    /**
    * This will set the glyph bounds.
    *
    * @param newGlyphBounds The glyph bounds to set.
    */
    public void setGlyphBounds(float[] newGlyphBounds) {
        this.glyphBounds = newGlyphBounds;
    }
    /**
    * This will get the symbolic.
    *
    * @return Returns the symbolic.
    */
    public boolean isSymbolic() {
        return symbolic;
    }
    /**
    * Set whether this font is symbolic.
    */
    public void setSymbolic(boolean isSymbolic) {
        this.symbolic = isSymbolic;
    }
    /**
    * This will get an unmodifiable list containing
    * all of the char metrics found in the parsed metric.
    *
    * @return The char metrics of this font.
    */
    public List getCharMetrics() {
        return Collections.unmodifiableList(charMetrics);
    }
    /**
    * This is used to set the char metric values.
    *
    * @param charMetricsList The new list of char metrics.
    */
    public void setCharMetrics(List charMetricsList) {
        this.charMetrics = charMetricsList;
        //update the map of character names.
        this.charMetricsByName = new HashMap(charMetrics.size());
        for (int i = 0; i < charMetricsList.size(); i++) {
            CharMetric cm = (CharMetric)charMetricsList.get(i);
            charMetricsByName.put(cm.getName(), cm);
        }
    }
    /**
    * This will add a character metric value.
    *
    * @param charMetric The char metrics to add.
    */
    public void addCharMetric(CharMetric charMetric) {
        charMetrics.add(charMetric);
        charMetricsByName.put(charMetric.getName(), charMetric);
    }
    /**
    * This will get a list of kern pairs in this metric.
    * This will return an unmodifiable list.
    *
    * @return An unmodifiable list of kern pairs.
    */
    public List getKernPairs() {
        return Collections.unmodifiableList(kernPairs);
    }
    /**
    * This will set the list of kern pairs for this metric.
    *
    * @param kernPairListValue The list of kern pairs for this metric.
    */
    public void setKernPairs(List kernPairListValue) {
        this.kernPairs = kernPairListValue;
    }
    /**
    * This will add a single kern pair to this metric.
    *
    * @param kernPair The kernPair to add to the metric.
    */
    public void addKernPair(KernPair kernPair) {
        kernPairs.add(kernPair);
    }
    public List getCompositeGlyphs() {
        return Collections.unmodifiableList(compositeGlyphs);
    }
    public void setCompositeGlyphs(List glyphs) {
        compositeGlyphs = glyphs;
    }
    public void addCompositeGlyph(CompositeGlyph glyph) {
        compositeGlyphs.add(glyph);
    }
    /**
    * @return Returns the trackKerns.
    */
    public List getTrackKerns() {
        return Collections.unmodifiableList(trackKerns);
    }
    /**
    * @param kern The TrackKern to add.
    */
    public void addTrackKern(PairKern kern) {
        this.trackKerns.add(kern);
    }
    /**
    * @param tracks The trackKerns to set.
    */
    public void setTrackKerns(List tracks) {
        this.trackKerns = tracks;
    }
    /**
    * @return Returns the ligatures.
    */
    public List getLigatures() {
        return Collections.unmodifiableList(ligatures);
    }
    /**
    * @param ligature The ligature to add.
    */
    public void addLigature(PairKern ligature) {
        this.ligatures.add(ligature);
    }
    /**
    * @param ligaturesList The ligatures to set.
    */
    public void setLigatures(List ligaturesList) {
        this.ligatures = ligaturesList;
    }
    /**
    * @return Returns the pairKerns.
    */
    public List getPairKerns() {
        return Collections.unmodifiableList(pairKerns);
    }
    /**
    * @param pairKern the pairKern to add.
    */
    public void addPairKern(PairKern pairKern) {
        this.pairKerns.add(pairKern);
    }
    /**
    * @param pairKernsList The pairKerns to set.
    */
    public void setPairKerns(List pairKernsList) {
        this.pairKerns = pairKernsList;
    }
    /**
    * @return the minWidth
    */
    public float getMinWidth() {
        return minWidth;
    }
    /**
    * @param width the minWidth to set
    */
    public void setMinWidth(float width) {
        this.minWidth = width;
    }
    /**
    * @return the maxWidth
    */
    public float getMaxWidth() {
        return maxWidth;
    }
    /**
    * @param width the maxWidth to set
    */
    public void setMaxWidth(float width) {
        this.maxWidth = width;
    }
    public static AfmFontMetrics loadMetrics(String baseFont) throws SQLException {
        AfmFontMetrics result = null;
        Object util = metricsCache.get(baseFont);
        if (util instanceof String) {
            byte[] buf;
            try {
                String className = (String)util;
                className = ByteStringCodec.replace(className, "-", "");
                CMapDataSource charSource = (CMapDataSource)Class.forName("com.valsalia.pdf.font.metrics." + className).newInstance();
                try {
                    buf = charSource.getData();
                } catch (RuntimeException blank) {
                    // the packed data are blank in this build
                    buf = null;
                }
                if (buf == null || buf.length == 0) {
                    // the AFM file itself, a resource beside the class
                    try (java.io.InputStream afm = charSource.getClass().getResourceAsStream(className + ".afm")) {
                        buf = afm.readAllBytes();
                    }
                }
            } catch (Exception e) {
                throw DriverRegistry.toSqlException(e, 393216);
            }
            ByteArrayStream in = new ByteArrayStream(buf);
            MetricsParser p = new MetricsParser(in);
            result = p.parse(true);
            metricsCache.put(baseFont, result);
        } else {
            result = (AfmFontMetrics)util;
        }
        return result;
    }
    static {
        for (int i = 0; i < FontName.STANDARD_FONTS.length; i++) {
            metricsCache.register(FontName.STANDARD_FONTS[i]);
        }
    }
}
