/*
 * Reads a radial shading's geometry and colour functions from its shading dictionary once, at
 * construction. The constructor fills the coordinates, domain, functions and extend flags,
 * applying defaults where optional keys are absent. The protected getters hand these values to the
 * radial paint factory in this package, which turns them into device-space circles.
 */
package com.valsalia.pdf.shading;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.function.PdfColorSpaceSpec;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;

import java.awt.geom.AffineTransform;
import java.sql.SQLException;

/**
 * Radial shading, type 3
 */
public class RadialShading extends Shading {

    // Coordinates for start circle (x0,y0), radius r0, end circle (x1,y1), radius r1
    private float[] coords;

    protected float[] getCoords() {
        return coords;
    }

    protected float getDomainStart() {
        return domainStart;
    }

    protected float getDomainEnd() {
        return domainEnd;
    }

    protected boolean isExtendStart() {
        return extendStart;
    }

    protected boolean isExtendEnd() {
        return extendEnd;
    }

    protected PdfColorSpaceSpec[] getFunctions() {
        return functions;
    }

    private float domainStart = 0f; // default
    private float domainEnd = 1f; // default

    private boolean extendStart = false; // default
    private boolean extendEnd = false; // default

    /**
     * One entry per function object. A single function yields one entry that produces every colour
     * component, while an array of functions yields one entry per component.
     */
    private PdfColorSpaceSpec[] functions;

    public RadialShading(PdfDictionary dic, ResourceDictionary parent, AffineTransform matrix) throws SQLException {
        super(Shading.RADIAL, dic, parent, matrix);
        setType((byte) 73);

        // Coords is required and is read as exactly six floats: x0, y0, r0, x1, y1 and r1.
        coords = asDictionary().getRequiredArray("Coords").getFloatArrayChecked(6);

        // Domain is optional. When it is absent, the defaults 0 and 1 stay in place. Only the
        // first two entries are read.
        PdfArray dm = asDictionary().getArray("Domain");
        if (dm != null) {
            domainStart = dm.getFloat(0);
            domainEnd = dm.getFloat(1);
        }

        // A shading without a Function entry is rejected with an SQLException before any function
        // is built.
        PdfObject fn = asDictionary().get("Function");
        if (fn == null) {
            throw DriverRegistry.newSqlException("No function defined in Type 3 Shading Dictionary", 139264);
        }
        // Each function is resolved from a possible reference and built against the colour space
        // that the Shading constructor has already loaded.
        if (fn.isArray()) {
            PdfArray fs = PdfObjects.requireArray(fn);
            functions = new PdfColorSpaceSpec[fs.size()];
            for (int i = 0; i < functions.length; i++) {
                functions[i] = PdfColorSpaceSpec.create(fs.get(i).resolve(), this.getColorSpace());
            }
        }
        else {
            functions = new PdfColorSpaceSpec[1];
            functions[0] = PdfColorSpaceSpec.create(fn.resolve(), this.getColorSpace());
        }

        // Extend is optional. Without it, neither end of the shading is extended past its circle.
        PdfArray ex = asDictionary().getArray("Extend");
        if (ex != null) {
            extendStart = ex.getBoolean(0);
            extendEnd = ex.getBoolean(1);
        }
    }
}
