package com.valsalia.pdf.font.metrics2;

import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.DriverRegistry;

import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * Reads an Adobe Font Metrics file (Adobe Technical Note 5004) into an AfmFontMetrics.
 */
public class MetricsParser {
    private final ByteArrayStream in;

    public MetricsParser(ByteArrayStream in) {
        this.in = in;
    }

    /**
     * @param reduced skip the kerning and composite data, which text extraction does not use
     */
    public AfmFontMetrics parse(boolean reduced) throws SQLException {
        final byte[] data = new byte[(int) in.length()];
        in.seek(0);
        in.readRange(data, 0, data.length);
        final String[] lines = new String(data, StandardCharsets.ISO_8859_1).split("\r\n|\r|\n");
        if (lines.length == 0 || !lines[0].startsWith("StartFontMetrics")) {
            throw DriverRegistry.newSqlException("Not a font metrics file", 139264);
        }
        final AfmFontMetrics result = new AfmFontMetrics();
        float capHeight = 0;
        int section = 0; // 0 header, 1 char metrics, 2 kern pairs, 3 composites, 4 track kerns
        for (int i = 1; i < lines.length; i++) {
            final String line = lines[i].trim();
            final int space = line.indexOf(' ');
            final String key = space < 0 ? line : line.substring(0, space);
            final String value = space < 0 ? "" : line.substring(space + 1).trim();
            try {
                if (key.startsWith("End")) {
                    section = 0;
                    continue;
                }
                switch (section) {
                case 1:
                    result.addCharMetric(parseCharMetric(line));
                    continue;
                case 2:
                    if (!reduced) {
                        final String[] t = value.split("\\s+");
                        if (key.equals("KPX")) {
                            result.addKernPair(new KernPair(t[0], t[1], Float.parseFloat(t[2]), 0));
                        } else if (key.equals("KPY")) {
                            result.addKernPair(new KernPair(t[0], t[1], 0, Float.parseFloat(t[2])));
                        } else if (key.equals("KP")) {
                            result.addKernPair(new KernPair(t[0], t[1], Float.parseFloat(t[2]), Float.parseFloat(t[3])));
                        }
                    }
                    continue;
                case 3:
                    if (!reduced && key.equals("CC")) {
                        result.addCompositeGlyph(parseComposite(value));
                    }
                    continue;
                case 4:
                    if (!reduced && key.equals("TrackKern")) {
                        final String[] t = value.split("\\s+");
                        final float[] numbers = new float[t.length];
                        for (int k = 0; k < t.length; k++) {
                            numbers[k] = Float.parseFloat(t[k]);
                        }
                        result.addTrackKern(new PairKern(key, t[0], numbers));
                    }
                    continue;
                default:
                    break;
                }
                switch (key) {
                case "Comment":
                    result.setComment(value);
                    break;
                case "FontName":
                    result.setFontName(value);
                    break;
                case "FullName":
                    result.setFullName(value);
                    break;
                case "FamilyName":
                    result.setFamilyName(value);
                    result.setFontFamily(value);
                    break;
                case "Weight":
                    result.setWeightClass(value.indexOf("Bold") >= 0 ? 700 : value.indexOf("Light") >= 0 ? 300 : 400);
                    break;
                case "ItalicAngle":
                    result.setSlant(Float.parseFloat(value));
                    break;
                case "IsFixedPitch":
                    result.setFixedPitch(Boolean.parseBoolean(value));
                    break;
                case "CharacterSet":
                    result.setCharacterSet(value);
                    break;
                case "EncodingScheme":
                    result.setEncodingScheme(value);
                    result.setEncodingName(value);
                    result.setSymbolic("FontSpecific".equals(value));
                    break;
                case "FontBBox": {
                    final String[] t = value.split("\\s+");
                    final float x = Float.parseFloat(t[0]);
                    final float y = Float.parseFloat(t[1]);
                    result.setFontBBox(new Rectangle2D.Float(x, y, Float.parseFloat(t[2]) - x, Float.parseFloat(t[3]) - y));
                    result.setYMin(y);
                    result.setYMax(Float.parseFloat(t[3]));
                    break;
                }
                case "CapHeight":
                    capHeight = Float.parseFloat(value);
                    break;
                case "Ascender":
                    result.setAscent(Float.parseFloat(value));
                    break;
                case "Descender":
                    result.setDescent(Float.parseFloat(value));
                    break;
                case "StdVW":
                    result.setStemThickness(Float.parseFloat(value));
                    break;
                case "MetricsSets":
                    result.setMetricSets(Integer.parseInt(value));
                    break;
                case "StartCharMetrics":
                    section = 1;
                    result.setGlyphCount(Integer.parseInt(value));
                    break;
                case "StartKernPairs":
                case "StartKernPairs0":
                    section = 2;
                    break;
                case "StartComposites":
                    section = 3;
                    break;
                case "StartTrackKern":
                    section = 4;
                    break;
                default:
                    break;
                }
            } catch (RuntimeException e) {
                throw DriverRegistry.newSqlException("Bad font metrics line: " + line, 139264);
            }
        }
        if (result.getAscent() == 0) {
            result.setAscent(capHeight);
        }
        // flags of PDF 32000 9.8.2: FixedPitch, Serif, Symbolic or Nonsymbolic, Italic
        int flags = result.isSymbolic() ? 4 : 32;
        if (result.isFixedPitch()) {
            flags |= 1;
        }
        if (result.getFontName() != null && (result.getFontName().startsWith("Times") || result.getFontName().startsWith("Courier"))) {
            flags |= 2;
        }
        if (result.getSlant() != 0) {
            flags |= 64;
        }
        result.setFlags(flags);
        result.setAverageWidth(result.computeAverageWidth());
        return result;
    }

    private static CharMetric parseCharMetric(String line) {
        final CharMetric cm = new CharMetric();
        final StringTokenizer parts = new StringTokenizer(line, ";");
        while (parts.hasMoreTokens()) {
            final String[] t = parts.nextToken().trim().split("\\s+");
            switch (t[0]) {
            case "C":
                cm.setCode(Integer.parseInt(t[1]));
                break;
            case "CH":
                cm.setCode(Integer.parseInt(t[1].substring(1, t[1].length() - 1), 16));
                break;
            case "WX":
            case "W0X":
                cm.setWidth(Float.parseFloat(t[1]));
                break;
            case "N":
                cm.setName(t[1]);
                break;
            case "B": {
                final float x = Float.parseFloat(t[1]);
                final float y = Float.parseFloat(t[2]);
                cm.setBounds(new Rectangle2D.Float(x, y, Float.parseFloat(t[3]) - x, Float.parseFloat(t[4]) - y));
                cm.setHeight(Float.parseFloat(t[4]) - y);
                break;
            }
            default:
                break;
            }
        }
        return cm;
    }

    private static CompositeGlyph parseComposite(String value) {
        final CompositeGlyph glyph = new CompositeGlyph();
        final StringTokenizer parts = new StringTokenizer(value, ";");
        glyph.setName(parts.nextToken().trim().split("\\s+")[0]);
        while (parts.hasMoreTokens()) {
            final String[] t = parts.nextToken().trim().split("\\s+");
            if (t[0].equals("PCC")) {
                glyph.addComponent(new GlyphComponent(t[1], Integer.parseInt(t[2]), Integer.parseInt(t[3])));
            }
        }
        return glyph;
    }
}
