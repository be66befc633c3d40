/*
 * Holds the clip, stroke, the two paints, the two composites and the transform of a graphics state
 * so that the state can be copied. clone gives the copy its own BasicStroke, rebuilt from every
 * stroke attribute, and its own AffineTransform. The paints and composites are the same objects as
 * in the source. The stroke and transform must be non-null before clone is called.
 */
package com.valsalia.pdf;

import com.valsalia.global.CloneInterface;
import com.valsalia.pdf.graphics2.PaintSpec;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

class GraphicsStateSnapshot
        implements CloneInterface
{
    Shape clip;
    BasicStroke stroke;
    PaintSpec fillPaint;
    PaintSpec strokePaint;
    AlphaComposite fillComposite;
    AlphaComposite strokeComposite;
    AffineTransform transform;

    @Override
    public Object clone()
    {
        GraphicsStateSnapshot copy = new GraphicsStateSnapshot();

        // The clip is carried into the copy.
        copy.clip = this.clip;
        copy.fillPaint = this.fillPaint;
        copy.strokePaint = this.strokePaint;
        copy.fillComposite = this.fillComposite;
        copy.strokeComposite = this.strokeComposite;

        copy.stroke = new BasicStroke(this.stroke.getLineWidth(), this.stroke.getEndCap(), this.stroke.getLineJoin(), this.stroke.getMiterLimit(), this.stroke.getDashArray(), this.stroke.getDashPhase());

        copy.transform = ((AffineTransform) this.transform.clone());
        return copy;
    }
}
