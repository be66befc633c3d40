/*
 * Turns a PDF colour space description into a ColorSpaceConverter, and supplies the shared Java
 * colour spaces and the raster-to-RGB conversions those converters use. A description can be a
 * device name, a name looked up in the resources' ColorSpace dictionary, or an array whose first
 * element names the family. loadColorSpace and loadColorSpaceWithHint both enter
 * loadColorSpaceImpl, which resolves the family to a TYPE_ constant and hands it to
 * createColorSpace. Families with nested spaces (Pattern, Indexed, Separation, DeviceN, ICC
 * alternates) recurse back into the loaders. Converters are cached on the PDF object with
 * setValue, and the device spaces are created lazily in static fields guarded by one lock, which
 * also serialises the first colour conversion.
 */
package com.valsalia.pdf.graphics;

import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.function.PdfColorSpaceSpec;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfKeyword;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.CMMException;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.color.ProfileDataException;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ComponentColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import static com.valsalia.pdf.graphics.ColorSpaceConverter.*;

/**
 * Class to help with retrieving the Colours.
 */
public class ColorSpaces {
    /**
     * These fields are filled lazily by getStandardSpace while it holds lock, then returned to
     * every later caller asking for the same type.
     */
    private static ColorSpace grayColorSpace;
    /**
     * Used for TYPE_GRAY and built from the IccProfileResource bytes; grayColorSpace above is
     * Java's CS_GRAY, used for TYPE_DEFAULT_GRAY and as the fallback when this space fails its
     * creation test.
     */
    private static ColorSpace grayProfileSpace;
    private static ColorSpace srgbSpace;
    private static ColorSpace cmykSpace;
    private static ColorSpace nComponentSpace;
    /**
     * Guards creation of the shared spaces and the first conversion made in convertRasterToRgb or
     * colorConvertRaster.
     */
    private static final Object lock = new Object();
    /**
     * Set once the first conversion has finished under lock; after that, conversions skip the
     * lock.
     */
    private static boolean warmedUp = false;

    /**
     * Same as loadColorSpaceWithHint with TYPE_UNKNOWN; the hint matters only when spaceObj is
     * null, because a described space overwrites it.
     */
    static public ColorSpaceConverter loadColorSpace(PdfObject spaceObj, ResourceDictionary resources) throws SQLException
    {
        return loadColorSpaceWithHint(TYPE_UNKNOWN, spaceObj, resources);
    }

    /**
     * compCount is compared against the TYPE_ constants; it is used only when spaceObj is null,
     * where it selects the device space and any Default override for it.
     */
    static public ColorSpaceConverter loadColorSpaceWithHint(int compCount, PdfObject spaceObj, ResourceDictionary resources) throws SQLException
    {
        return loadColorSpaceImpl(compCount, spaceObj, resources, false);
    }

    /**
     * isDefault is true only on the recursive call that loads a DefaultGray, DefaultRGB or
     * DefaultCMYK entry, which stops that entry from being redirected to a default again.
     */
    private static ColorSpaceConverter loadColorSpaceImpl(int compCount, PdfObject spaceObj, ResourceDictionary resources, boolean isDefault) throws SQLException
    {
        // Returns the converter cached on this object by an earlier call.
        ColorSpaceConverter cs = spaceObj == null ? null : (ColorSpaceConverter) spaceObj.getValue();
        if (cs != null) return cs;

        PdfArray data = null;
        if (spaceObj != null) {
            // The color space has been described.
            if (spaceObj.isKeyword()) {
                // Named colour space
                String n = PdfObjects.requireName(spaceObj).asString();
                // The four device names and their short forms only set the type; data stays null,
                // so control reaches the default-lookup branch below.
                if (n.equals("DeviceGray") || n.equals("G"))
                    compCount = TYPE_GRAY;
                else if (n.equals("DeviceRGB") || n.equals("RGB"))
                    compCount = TYPE_RGB;
                else if (n.equals("DeviceCMYK") || n.equals("CMYK"))
                    compCount = TYPE_CMYK;
                else if (n.equals("Pattern"))
                    compCount = TYPE_PATTERN;
                else {
                    // Any other name must be a key in the resources' ColorSpace dictionary whose
                    // value is an array; with no resources, no dictionary or no such key, null is
                    // returned instead of an exception.
                    if (resources == null) return null;
                    PdfDictionary csDict = resources.getDictionary("ColorSpace");
                    if (csDict == null) return null;
                    data = csDict.getArray(n);
					if (data == null) return null;
                }
            }
            else {
                // Otherwise spaceObj itself is taken as the array form, such as [/ICCBased
                // stream].
                data = PdfObjects.requireArray(spaceObj);
            }
        }
        if (data != null) {
            // The array can carry its own cached converter, so a space reached through a resource
            // name is built once even when several names or objects lead to the same array.
            cs = (ColorSpaceConverter) data.getValue();
            if (cs == null) {
                // Element 0 names the family; a name not matched here fails with an SQLException
                // quoting it and element 1.
                String n = data.getNameString(0);
                if (n.equals("Pattern"))
                    compCount = TYPE_PATTERN;
                else if (n.equals("CalGray"))
                    compCount = TYPE_CAL_GRAY;
                else if (n.equals("CalRGB"))
                    compCount = TYPE_CAL_RGB;
                else if (n.equals("Lab"))
                    compCount = TYPE_LAB;
                else if (n.equals("ICCBased"))
                    compCount = TYPE_ICC;
                else if (n.equals("Indexed") || n.equals("I"))
                    compCount = TYPE_INDEXED;
                else if (n.equals("Separation"))
                    compCount = TYPE_SEPARATION;
                else if (n.equals("DeviceN"))
                    compCount = TYPE_DEVICE_N;
                else if (n.equals("DeviceGray") || n.equals("G"))
                    compCount = TYPE_GRAY;
                else if (n.equals("DeviceRGB") || n.equals("RGB"))
                    compCount = TYPE_RGB;
                else if (n.equals("DeviceCMYK") || n.equals("CMYK"))
                    compCount = TYPE_CMYK;
                else
                    throw DriverRegistry.newSqlException("Unknown indexed colour space: " + n + " with " + data.get(1), 139264);
                // Here compCount holds the family constant, e.g. [/Indexed /DeviceRGB 255 lookup]
                // gives TYPE_INDEXED, and createColorSpace reads elements 1 to 3.
                cs = createColorSpace(compCount, data, resources);
            }
        }
        else {
            // Reached both for a device name and for a null spaceObj. For a gray, RGB or CMYK
            // type, a Default entry in the resources' ColorSpace dictionary replaces the plain
            // device space; its result is returned directly, so it is not cached on spaceObj.
            if (!isDefault & resources != null) {
                String defName = null;
                switch (compCount) {
                case TYPE_GRAY:
                    defName = "DefaultGray";
                    break;
                case TYPE_RGB:
                    defName = "DefaultRGB";
                    break;
                case TYPE_CMYK:
                    defName = "DefaultCMYK";
                    break;
                // TYPE_PATTERN and every other type leave defName null and fall through to the
                // plain space.
                case TYPE_PATTERN:
                }
                if (defName != null) {
                    PdfDictionary csDict = resources.getDictionary("ColorSpace");
                    if (csDict != null) {
                        PdfObject defSpace = csDict.getEntry(defName);
                        if (defSpace != null)
                            return loadColorSpaceImpl(TYPE_UNKNOWN, defSpace, resources, true);
                    }
                }
            }
            // For TYPE_PATTERN this yields a PatternColorSpace with no underlying space, because
            // spec is null.
            cs = createColorSpace(compCount, null, resources);
        }
        // Caches the converter on the object passed in; pattern spaces are never cached, so each
        // lookup builds a new PatternColorSpace.
        if (spaceObj != null && !(cs instanceof PatternColorSpace)) spaceObj.setValue(cs);
        return cs;
    }

    /**
     * @param resources may be null
     */
    public static ColorSpaceConverter createColorSpace(int type, PdfArray spec, ResourceDictionary resources) throws SQLException {
        ColorSpace cs;
        // Families with their own converter class return straight from this switch; only device
        // types reach the second switch, which wraps the shared Java space from getStandardSpace
        // in a raster builder.
        switch (type) {
        case TYPE_PATTERN:
            {
                ColorSpaceConverter underlyingSpace = null;
                // A bare [/Pattern] array, or a null spec, leaves the underlying space null, so
                // the pattern reports 0 components.
                if (spec != null && spec.size() != 1) {
                    // Second element is the underlying colour space.
                    underlyingSpace = loadColorSpaceWithHint(0, spec.get(1), resources);
                }
                return new PatternColorSpace(underlyingSpace);
            }
        case TYPE_CAL_GRAY:
            return new CalGrayRasterBuilder(new CalGrayColorSpace(PdfObjects.requireDictionary(spec.get(1))));
        case TYPE_CAL_RGB:
            // CalRGB and Lab take their parameters from the dictionary at element 1.
            return new CalRgbRasterBuilder(new CalRgbColorSpace(PdfObjects.requireDictionary(spec.get(1))));
        case TYPE_LAB:
            return new CalibratedColorSpace(new LabColorSpace(PdfObjects.requireDictionary(spec.get(1))));
        case TYPE_ICC:
            {
                ColorSpace palette;
                // Element 1 of [/ICCBased stream] is the profile stream; its dictionary also
                // supplies /Alternate and /N for the fallback below.
                PdfDictionary iccDict = PdfObjects.requireDictionary(spec.get(1));
                try {
                    ICC_Profile profile = ICC_Profile.getInstance(new ByteArrayInputStream(PdfObjects.requireStream(iccDict).getDecodedBytes()));

                    // Probe for sRGB in the profile header
                    String desc = ByteStringCodec.decode(profile.getData(ICC_Profile.icSigHead), 52, 59, "US-ASCII").trim();
                    // A profile whose decoded header text trims to "sRGB" uses the shared Java
                    // sRGB space, instead of an ICC_ColorSpace built from the profile.
                    if (desc.equals("sRGB"))
                        palette = getStandardSpace(TYPE_RGB);
                    else
                        palette = new ICC_ColorSpace(profile);

                    return new IccBasedColorSpace(palette);
                }
                catch (IOException e) {
                    // A stream that cannot be read becomes an SQLException, with no fallback.
                    throw DriverRegistry.toSqlException(e, 139264);
                }
                catch (RuntimeException e) {
                    // Unusable profile: fall back to /Alternate, or else to the device space matching /N.
                    if (e instanceof ProfileDataException || e instanceof CMMException || e instanceof IllegalArgumentException
                        || e instanceof ArrayIndexOutOfBoundsException ) {
                        // Only the four listed exception types reach this fallback; any other
                        // runtime error is rethrown as an SQLException.
                        PdfObject alternate = iccDict.getEntry("Alternate");
                        if (alternate == null) {
                            // With no /Alternate, /N picks the device space: 1 gives gray, 3 RGB
                            // and 4 CMYK, and any other count fails.
                            int n = iccDict.getIntEntry("N");
                            int deviceType;
                            switch (n) {
                            case 1:
                                deviceType = TYPE_GRAY;
                                break;
                            case 3:
                                deviceType = TYPE_RGB;
                                break;
                            case 4:
                                deviceType = TYPE_CMYK;
                                break;
                            default:
                                throw DriverRegistry.newSqlException("Unknown color space number of components:" + n, 139264);
                            }
                            return createColorSpace(deviceType, null, resources);
                        }
                        else if (alternate instanceof PdfArray || alternate instanceof PdfKeyword) {
                            // The alternate describes its own family, so the TYPE_ICC hint passed
                            // with it is overwritten.
                            return loadColorSpaceWithHint(type, alternate, resources);
                         }
                        else {
                            throw DriverRegistry.newSqlException("Alternate want an array or name but met " + alternate, 139264);
                        }
                    }
                    else {
                        throw DriverRegistry.toSqlException(e, 139264);
                    }
                }
            }

        case TYPE_INDEXED:
            {
                // For [/Indexed base hival lookup], element 1 is the base space, element 2 is read
                // as colorCount, and element 3 is passed on to IndexedColorSpace as it is.
                ColorSpaceConverter base = loadColorSpace(spec.get(1), resources);
                int colorCount = PdfObjects.requireNumber(spec.get(2)).getInt();
                PdfObject lookupSpec = spec.get(3);
                return new IndexedColorSpace(base, colorCount, lookupSpec);
            }

        case TYPE_SEPARATION:
        case TYPE_DEVICE_N:
            {
                // For [/Separation name alt tint] and [/DeviceN names alt tint attrs], element 2
                // is the alternate space and element 3 the tint dictionary; the two are combined
                // into a PdfColorSpaceSpec.
                ColorSpaceConverter alternate = loadColorSpace(spec.get(2), resources);
                PdfColorSpaceSpec cspec = PdfColorSpaceSpec.create(PdfObjects.requireDictionary(spec.get(3)), alternate);
                if (type == TYPE_SEPARATION) {
                    return new CachedLookupRasterBuilder(alternate, cspec);
                }
                else {
                    // Optional attributes dictionary.
                    PdfDictionary attributes = spec.size() > 4 ? PdfObjects.requireDictionary(spec.get(4)) : null;
                    // Element 1, the array of colorant names, lets DeviceNColorSpace match
                    // components to process and colorant spaces.
                    return new DeviceNColorSpace(alternate, cspec, attributes, spec.getChildArray(1), resources);
                }
            }

        case TYPE_GRAY:
        default:
            // RGB, CMYK and the other device types land here; a type with no standard space gives
            // null.
            cs = getStandardSpace(type);
            break;
        }

        // Create Colourspace converter:
        switch (type) {
        // Gray and CMYK get their own builders; RGB and any other type use the generic
        // ColorSpaceRasterBuilder.
        case TYPE_GRAY:
        case TYPE_DEFAULT_GRAY:
            return new GrayRasterBuilder(cs);
        case TYPE_CMYK:
        case TYPE_NAMED_CMYK:
            return new CmykRasterBuilder(cs);
        case TYPE_CAL_GRAY:
            return new CalGrayRasterBuilder(cs);
        case TYPE_CAL_RGB:
            return new CalRgbRasterBuilder(cs);
        default:
            return new ColorSpaceRasterBuilder(cs);
        }
    }

    /**
     * Converts pixel by pixel through CIEXYZ into the image's RGB space, column by column.
     * Components are read as 0..255 and scaled to 0..1, e.g. 128 becomes about 0.502, and the
     * result is scaled back by 255 before it is stored.
     */
    protected static BufferedImage convertRasterToRgb(WritableRaster r, ColorSpace cs) {
        BufferedImage img;
        img = new BufferedImage(r.getWidth(), r.getHeight(), BufferedImage.TYPE_INT_RGB);
        ColorSpace imgCS = img.getColorModel().getColorSpace();
        WritableRaster imgrGB = img.getRaster();
        float[] rawValues = new float[4];
        // Starts at -1, a value no pixel holds, so the first pixel is always converted; after
        // that, a run of identical pixels reuses the previous result without converting again.
        float[] lastRaw = new float[] {
                                       -1, -1, -1, -1};
        float[] result = new float[3];
        int w = r.getWidth(), wo = r.getMinX();
        int h = r.getHeight(), ho = r.getMinY();
        for (int x = wo; x < w + wo; x++) {
            for (int y = ho; y < h + ho; y++) {
                r.getPixel(x, y, rawValues);
                boolean same = Arrays.equals(lastRaw, rawValues);
                if (!same) {
                    for (int i = 0; i < 4; i++) {
                        lastRaw[i] = rawValues[i];
                        rawValues[i] = rawValues[i] / 255f;
                    }
                    // Only the first conversion runs under lock; once warmedUp is set, conversions
                    // run unsynchronised.
                    if (warmedUp) {
                        result = imgCS.fromCIEXYZ(cs.toCIEXYZ(rawValues));
                    }
                    else {
                        synchronized (lock) {
                            result = imgCS.fromCIEXYZ(cs.toCIEXYZ(rawValues));
                            warmedUp = true;
                        }
                    }
                    for (int i = 0; i < result.length; i++) {
                        result[i] = result[i] * 255f;
                    }
                }
                imgrGB.setPixel(x, y, result);
            }
        }
        return img;
    }

    /**
     * Converts a three-component raster in the colour space |cs| to an RGB BufferedImage.
     *
     * @param r the raster with byte-encoded component values
     * @param cs the colour space of the raster data
     * @return the RGB image
     */
    public static BufferedImage toRgbImage(WritableRaster r, ColorSpace cs) throws SQLException {
        // Unlike convertRasterToRgb, this calls cs.toRGB directly, reads exactly three bands and
        // walks row by row; e.g. a raw 255 becomes 1.0, and a toRGB result of 1.0 is stored as
        // 255.
        int wo = r.getWidth();
        int ho = r.getHeight();
        BufferedImage img = new BufferedImage(wo, ho, BufferedImage.TYPE_INT_RGB);
        WritableRaster imgrGB = img.getRaster();
        // Convert the lookup colours
        float[] pix = new float[3];
        float[] newPix;
        for (int y = 0; y < ho; y++) {
            for (int x = 0; x < wo; x++) {
                r.getPixel(x, y, pix);
                pix[0] /= 255;
                pix[1] /= 255;
                pix[2] /= 255;

                // Float-encoded 0..1 values:
                newPix = cs.toRGB(pix);
                // Back to byte-encoded for storing in raster:
                newPix[0] *= 255;
                newPix[1] *= 255;
                newPix[2] *= 255;

                imgrGB.setPixel(x, y, newPix);
            }
        }
        return img;
    }

    protected static BufferedImage colorConvertRaster(WritableRaster r, ColorSpace cs) {
        // Wraps the raster unchanged in an opaque image whose colour model uses cs and the
        // raster's own data type, then ColorConvertOp maps it into a TYPE_INT_RGB image.
        ComponentColorModel cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, r.getDataBuffer().getDataType());
        BufferedImage img = new BufferedImage(cm, r, false, null);
        ColorConvertOp cc = new ColorConvertOp(null);
        BufferedImage after = new BufferedImage(r.getWidth(), r.getHeight(), BufferedImage.TYPE_INT_RGB);

        if (warmedUp) {
            cc.filter(img, after);
        }
        else {
            synchronized (lock) {
                cc.filter(img, after);
                warmedUp = true;
            }
        }
        return after;
    }



    /**
     * Obtain the shared Java colour space for a device colour space type, creating it on first use.
     *
     * A newly created space is tested through toRGB() and for compatibility with java.awt.Color.
     * If the gray profile space fails that test, the default gray space is used instead.
     *
     * @param type
     * a colour space type constant.
     * @return
     * a java.awt.color.ColorSpace equivalent, or null if the type has none.
     */
    private static ColorSpace getStandardSpace(int type) throws SQLException {
        // Starting at -1 makes the test below use the space's own component count.
        int nCompRequiredForColor = -1;
        // Set only when this call created the space, so each shared space is tested once, when it
        // is created.
        boolean test = false;
        ColorSpace result = null;
        // Lookup, creation and test all run under lock, so two threads cannot create the same
        // space twice.
        synchronized (lock) {
            try {
                switch (type) {
                case TYPE_GRAY:
                    if (grayProfileSpace == null) {
                        grayProfileSpace = new ICC_ColorSpace(ICC_Profile.getInstance(new ByteArrayStream(IccProfileResource.getBytes())));
                        test = true;
                    }
                    result = grayProfileSpace;
                    break;
                case TYPE_DEFAULT_GRAY:
                    if (grayColorSpace == null) {
                        grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
                        test = true;
                    }
                    result = grayColorSpace;
                    break;
                case TYPE_CMYK:
                    if (cmykSpace == null) {
                        cmykSpace = new CmykColorSpace();
                        test = true;
                    }
                    result = cmykSpace;
                    break;
                case TYPE_NAMED_CMYK:
                    if (nComponentSpace == null) {
                        nComponentSpace = new NamedCmykColorSpace();
                        test = true;
                    }
                    result = nComponentSpace;
                    break;
                case TYPE_RGB:
                    if (srgbSpace == null) {
                        srgbSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
                        test = true;
                    }
                    result = srgbSpace;
                    break;
                }
            }
            catch (IOException ioe) {
                // Profile loading or creation errors become SQLExceptions; no fallback is tried at
                // this stage.
                throw DriverRegistry.toSqlException(ioe, 139264);
            }
            catch (RuntimeException e) {
                throw DriverRegistry.toSqlException(e, 139264);
            }
            if (test) {
                try {
                    // Check complies with minimum for using Java's Color class:
                    if (nCompRequiredForColor < 0) nCompRequiredForColor = result.getNumComponents();
                    // Converting an all-zero sample and building a Color from the space make any
                    // profile or CMM failure surface here, before the space is returned.
                    float[] sample = new float[result.getNumComponents()];
                    float[] rgb = result.toRGB(sample);
                    Color c = new Color(result, new float[nCompRequiredForColor], 1);
                }
                catch (RuntimeException e) {
                    if (e instanceof ProfileDataException || e instanceof CMMException || e instanceof IllegalArgumentException
                        || e instanceof ArrayIndexOutOfBoundsException ) {
                        // A failing gray profile space falls back to Java's CS_GRAY by recursing
                        // with TYPE_DEFAULT_GRAY, which then replaces it in the field; the recursion
                        // re-enters lock, which Java allows for the same thread. A failing space of
                        // another type is still returned.
                        if (type == TYPE_GRAY) return grayProfileSpace = getStandardSpace(TYPE_DEFAULT_GRAY);
                    }
                    else {
                        throw DriverRegistry.toSqlException(e, 139264);
                    }
                }
            }
            return result;
        }
    }
}
