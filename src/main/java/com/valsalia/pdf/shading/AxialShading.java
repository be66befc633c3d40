/*
 * Holds an axial shading, a colour gradient along the line from a start point to an end point. The
 * constructor reads the axis, domain, functions and extend flags from the dictionary. evaluate
 * then maps a domain value to colour components clamped to the range 0–1. Paint contexts read the
 * axis and domain through the getters, and either sample the functions themselves or build a
 * colour lookup table through evaluate.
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
import java.awt.geom.Point2D;
import java.sql.SQLException;

/**
 * Axial shading, type 2
 */
public class AxialShading extends Shading {
    // Start point of the axis
    private Point2D start;

    // End point of the axis
    private Point2D end;

    protected Point2D getStart() {
        return start;
    }

    protected Point2D getEnd() {
        return end;
    }

    protected float getDomainStart() {
        return domainStart;
    }

    protected float getDomainEnd() {
        return domainEnd;
    }

    public boolean isExtendStart() {
        return extendStart;
    }

    public boolean isExtendEnd() {
        return extendEnd;
    }

    protected PdfColorSpaceSpec[] getFunctions() {
        return functions;
    }

    private float domainStart = 0f; // default
    private float domainEnd = 1f; // default

    private boolean extendStart = false; // default
    private boolean extendEnd = false; // default

    private PdfColorSpaceSpec[] functions;

    /**
     * Wraps the single parameter as a one-element input so that the evaluation works the same way
     * for one function or several.
     */
    public float[] evaluate(float x) throws SQLException {
        return evaluateClamped(new float[] { x });
    }

    /**
     * Produces one float per colour component, clamped to the range 0–1. For example, raw outputs
     * {1.2, -0.1} come back as {1, 0}.
     */
    public float[] evaluateClamped(float[] x) throws SQLException {

        float[] y;

        int numFns = functions.length;

        // A single function returns all components at once. With several functions, each one
        // contributes only the first value of its output as its component, so y has exactly numFns
        // entries.
        if (numFns == 1) {
            y = functions[0].evaluate(x);
        }
        else {
            y = new float[numFns];
            for (int i = 0; i < numFns; i++) {
                float[] fnResult = functions[i].evaluate(x);
                y[i] = fnResult[0];
            }
        }

        // The clamping rewrites the array that the function returned, in place.
        for (int i = 0; i < y.length; i++) {
            if (y[i] < 0) {
                y[i] = 0;
            }
            else if (y[i] > 1) {
                y[i] = 1;
            }
        }

        return y;

    }

    public AxialShading(PdfDictionary dic, ResourceDictionary parent, AffineTransform matrix) throws SQLException {
        super(Shading.AXIAL, dic, parent, matrix);
        setType((byte) 65);

        // Coords is required. Only its first four entries are used, as x0, y0, x1 and y1 of the
        // axis.
        PdfArray c = asDictionary().getRequiredArray("Coords");

        start = new Point2D.Float(c.getFloat(0), c.getFloat(1));
        end = new Point2D.Float(c.getFloat(2), c.getFloat(3));

        PdfArray dm = asDictionary().getArray("Domain");
        if (dm != null) {
            domainStart = dm.getFloat(0);
            domainEnd = dm.getFloat(1);
        }

        // Function is mandatory: without it, construction fails with an SQLException.
        PdfObject fn = asDictionary().get("Function");
        if (fn == null) {
            throw DriverRegistry.newSqlException("No function defined in Type 2 Shading Dictionary", 139264);
        }
        // Every function is resolved and then bound to the colour space set by the super
        // constructor, which must run before this point.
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

        // Extend is optional. When it is missing, the gradient is not continued beyond either end
        // of the axis.
        PdfArray ex = asDictionary().getArray("Extend");
        if (ex != null) {
            extendStart = ex.getBoolean(0);
            extendEnd = ex.getBoolean(1);
        }

    }

}
