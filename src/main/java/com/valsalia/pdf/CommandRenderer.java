package com.valsalia.pdf;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.pdf.document.Annotation;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.font.RectangleUtil;
import com.valsalia.pdf.layout.CommandTask;
import com.valsalia.pdf.graphics2.ImageCommand;
import com.valsalia.pdf.graphics2.PageParams;
import com.valsalia.pdf.graphics2.PaintSpec;
import com.valsalia.pdf.graphics2.PatternPaintSpec;
import com.valsalia.pdf.graphics2.RenderCommand;
import com.valsalia.pdf.shading.ShadingContext;
import com.valsalia.pdf.shading.ShadingPaint;
import com.valsalia.pdf.shading.ShadingSource;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.lang.ref.WeakReference;

/**
 *Rendering PDF command to AWT Image
 */
public class CommandRenderer extends CommandTask implements Runnable 
{
    /**
     *Page image store for command
     */
    private PageImage commands;

    /**
     *Pointer on currently processed command
     */
    private int commandIndex;

    /**
     *Target image for rendering to
     */
    private WeakReference imageRef;

    /*
     *The following are graphics state variables.
     *The state is saved on the stack at 'gsave' and restored at 'grestore'.
     *The variables may be changed during the executing of PDF commands.
     */
    private Graphics2D graphics;
    private GraphicsStateSnapshot state;
    private ObjectStack stateStack;

    /**
     *Union of all areas rendered so far, or null if no rendering operation
     *executed.
     */
    private Rectangle2D.Float dirtyRect;

    /**
     *Observers notified of rendering progress.
     */
    private ObjectList observers;

    /**
     *The last path painted with mode bit 2; used to find shared segments.
     */
    private GeneralPath lastPath;

    /**
     *The size info for current PDF page
     */
    private PageParams pageParams;

    private long lastFlushTime=0;

    /**
     *Area rendered since observers were last notified.
     */
    private Rectangle2D.Float pendingRect;

    public static final long FLUSH_INTERVAL=200;

    public static final int NOT_SET=-1000;

    private PageFormat pageFormat;

    private Annotation currentGroup;

    private ObjectStack groupStack;

    private boolean skipping;

    /**
     * Applies one drawing command to the current graphics state and returns the device-space area
     * it painted. Returns null for commands that only change state.
     */
    public Rectangle2D.Float applyCommand(RenderCommand command) 
    {
        switch (command.getType()) {
        case 1: // save graphics state
            // Before initRendering runs, save is ignored, so a later restore finds an empty stack.
            if (state != null) {
                //state is null until initRendering runs
                state.clip = graphics.getClip();
                // The pushed snapshot keeps the live clip, and the working copy is a clone, so
                // later changes do not reach the saved entry.
                stateStack.push(state);
                state = (GraphicsStateSnapshot) state.clone();
            }
            break;
        case 2: // restore graphics state
            // A restore with nothing saved keeps the current state but still reapplies its
            // transform and clip.
            if (!stateStack.isEmpty()) {
                state = (GraphicsStateSnapshot) stateStack.pop();
            }
            setCurrentTransform(state.transform);
            // The clip is reset first because Graphics2D.clip only intersects; intersecting alone
            // could never widen back to the saved clip.
            graphics.setClip(null);
            graphics.clip(state.clip);
            break;
        case 3: // reset transformation
            // The page transform replaces the current one outright instead of concatenating onto
            // it.
            setCurrentTransform(getPageTransform());
            break;
        case 4: // concatenate transformation
            if (state != null) {
                //state is null until initRendering runs
                state.transform.concatenate((AffineTransform) command
                    .getValue());
                graphics.setTransform(state.transform);
            }
            break;
        case 31: // paint path
            Object[] painting = (Object[]) command.getValue();
            // Element 0 is the path and element 1 holds the painting-mode bits in its first int;
            // see paintPath for the bits.
            return paintPath((GeneralPath) (painting[0]), ((int[]) (painting[1]))[0]); // Painting mode
        case 5: // draw image
            return drawImage((ImageCommand) (command.getValue()));
        case 11: // stroke paint
            state.strokePaint = (PaintSpec) command.getValue();
            break;
        case 12: // fill paint
            state.fillPaint = (PaintSpec) command.getValue();
            break;
        case 13: // stroke alpha
            // Alpha changes always use SRC_OVER, unlike the SRC composites set up in
            // initRendering.
            state.strokeComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, command.getFloatValue());
            break;
        case 14: // fill alpha
            state.fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, command.getFloatValue());
            break;
        case 21: // line width
        case 22: // cap style
        case 23: // join style
        case 24: // miter limit
        case 25: // dash pattern
            // BasicStroke is immutable, so any single attribute change rebuilds the stroke.
            // Attributes the command does not carry are copied from the current stroke.
            float width = (command.getType() == 21) ? command.getFloatValue() : state.stroke.getLineWidth();
            int cap = (command.getType() == 22) ? command.getIntValue() : state.stroke.getEndCap();
            int join = (command.getType() == 23) ? command.getIntValue() : state.stroke.getLineJoin();
            float miterlimit = (command.getType() == 24) ? command.getFloatValue() : state.stroke.getMiterLimit();

            if (command.getType() == 25) {
                float[][] dashes = (float[][]) command.getValue();
                float[] dasharray = dashes[0];
                float dashphase = dashes[1][0];
                // An empty dash array becomes null, which BasicStroke treats as a solid line.
                if (dasharray != null && dasharray.length == 0) {
                    dasharray = null;
                }
                // A negative phase means a solid stroke, and the dash array is ignored.
                if (dashphase < 0) {
                    // No dash yet
                    state.stroke = new BasicStroke(width, cap, join, miterlimit);
                } else {
                    state.stroke = new BasicStroke(width, cap, join, miterlimit, dasharray, dashphase);
                }
            } else {
                //Keep the current dash pattern when changing other stroke attributes.
                state.stroke = new BasicStroke(width, cap, join, miterlimit, state.stroke.getDashArray(), state.stroke.getDashPhase());
            }
            break;
        default:
            break;
        }
        return null;
    }

    /**
     *Create an asynchronous task, which can be executed by some thread.
     */
    public CommandRenderer(PageImage taskManager, PageParams pageParams, BufferedImage image) 
    {
        this.commands = taskManager;
        this.pageParams = pageParams;
        // Held weakly so the image can be collected while rendering is pending; doStep then
        // reports state 5.
        this.imageRef = new WeakReference(image);
        this.observers = new ObjectList();
    }

    /**
     *Renders directly into the given Graphics2D.
     */
    public CommandRenderer(PageImage taskManager, Graphics2D graphics, Rectangle damageRect,
                           Rectangle2D.Float cropBox, Color background, PageFormat pageFormat) 
    {
        this.commands = taskManager;
        this.graphics = graphics;
        // The page size comes from the damage rectangle. The translate below moves drawing to the
        // damage origin.
        this.pageParams = new PageParams(damageRect.width, damageRect.height, cropBox, background);
        graphics.translate(damageRect.x, damageRect.y);
        this.pageFormat = pageFormat;
        this.observers = new ObjectList();
    }

    /**
     * Resets the per-page state. It must run before any command, because applyCommand reads the
     * state fields.
     */
    private void initRendering(Graphics2D g) 
    {
        // Apply anti-aliasing to text and graphics.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Higher-quality image scaling.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        //Fill with the background color
        if (pageParams.background != null) {
            g.setColor(pageParams.background);
            // The background is filled before the page transform is applied, so it covers the full
            // pixel size.
            g.fillRect(0, 0, pageParams.width, pageParams.height);
        }
        g.setColor(Color.BLACK);
        g.transform(getPageTransform());

        this.state = new GraphicsStateSnapshot();
        state.clip = null;
        state.stroke = new java.awt.BasicStroke();
        state.fillPaint = PaintSpec.wrapColor(Color.black);
        state.strokePaint = state.fillPaint;
        // The initial composites are SRC; the alpha commands later replace them with SRC_OVER.
        state.strokeComposite = AlphaComposite.getInstance(AlphaComposite.SRC);
        state.fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC);
        // The saved transform already includes the page transform applied above, so a restore
        // returns to page space.
        state.transform = g.getTransform();

        this.stateStack = new ObjectStack();
        this.commandIndex = 0;

        this.currentGroup = null;
        this.groupStack = new ObjectStack();
        this.skipping = false;
    }

    public java.awt.geom.Rectangle2D.Float fillPath(GeneralPath path) 
    {
        graphics.setComposite(state.fillComposite);
        // The path is replaced by the outline of its stroke at the current (possibly widened)
        // width, and that outline is filled.
        path = new GeneralPath(adjustStroke(graphics, state.stroke).createStrokedShape(path));
        return fillWithPaint(state.fillPaint, graphics, path);
    }

    /**
     *Fills the path with the given paint and returns the device-space bounds of the path.
     */
    public Rectangle2D.Float fillWithPaint(PaintSpec paint, Graphics2D graphics, GeneralPath path) 
    {
        if (paint instanceof PatternPaintSpec) {
            // Pattern paints are anchored to the page, not to the foreground's user space.
            AffineTransform tr = graphics.getTransform();
            //Transform the foreground path to device space first
            Shape deviceShape = path.createTransformedShape(tr);
            // Save, reset, optional pattern matrix, fill, restore. The restore (command 2) must
            // close the save, or the pattern transform would remain in effect.
            applyCommand(new RenderCommand(1));
            applyCommand(new RenderCommand(3)); //Draw pattern at page coordinate regardless the foreground transformation
            float[] patputMatrix = ((PatternPaintSpec) paint).getPattern().getMatrix();
            if (patputMatrix != null) {
                applyCommand(new RenderCommand(4, PdfSyntax.toAffineTransform(patputMatrix)));
            }
            //Calculate the matrix for converting device space to pattern space.
            try {
                // If the matrix cannot be inverted, tr keeps the device transform captured above.
                tr = getCurrentTransform().createInverse();
            } catch (NoninvertibleTransformException ex) {
            }
            Shape patternShape = tr.createTransformedShape(deviceShape);
            //Now in pattern space
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
            graphics.setPaint(paint.getPaint());
            graphics.fill(patternShape);
            applyCommand(new RenderCommand(2));
        } else {
            graphics.setPaint(paint.getPaint());
            graphics.fill(path);
        }
        // The bounds use the transform active after any restore, which is the caller's transform.
        return RectangleUtil.toFloatRectangle(path
                     .createTransformedShape(graphics.getTransform())
                     .getBounds2D());
    }

    /**
     * Narrows the clip to the shading's bounding box, mapped through the shading matrix. Paints
     * that are not a ShadingSource shading leave the clip unchanged.
     */
    private void clipToPaint(Paint paint, Area clip) 
    {
        if (paint instanceof ShadingPaint) {
            ShadingContext c = ((ShadingPaint) paint).getPattern();
            if (c instanceof ShadingSource) {
                Rectangle2D.Float bbox = ((ShadingSource) c).getShading().getBBox();
                if (bbox != null) {
                    AffineTransform tr = PdfSyntax.toAffineTransform(c.getMatrix());
                    float[] newBBox = new float[] {
                                      bbox.x, bbox.y, bbox.x + bbox.width, bbox.y + bbox.height
                                  };
                    // Only the two corners are mapped. Under rotation this is not the true
                    // bounding box, and a flip gives a negative width or height.
                    tr.transform(newBBox, 0, newBBox, 0, 2);
                    bbox = new Rectangle2D.Float(newBBox[0], newBBox[1],
                                                 newBBox[2] - newBBox[0], newBBox[3] - newBBox[1]);
                    clip.intersect(new Area(bbox));
                }
            }
        }
    }

    /**
     *Widens strokes thinner than one device pixel so that they stay visible.
     */
    private BasicStroke adjustStroke(Graphics2D graphics, BasicStroke stroke) 
    {
        AffineTransform tr = new AffineTransform(graphics.getTransform());
        // Only the x scale is checked. For example, width 0.5 at scale 1.5 is 0.75 px, so the
        // width becomes 1/1.5, which draws 1 px.
        float lineWidth = stroke.getLineWidth() * (float) tr.getScaleX();
        if (lineWidth < 1) {
            float newWidth;

            // Near-zero or negative scales fall back to width 1, which avoids a huge or negative
            // stroke width.
            if (tr.getScaleX() > 0.01) {
                newWidth = 1f / (float) tr.getScaleX();
            } else {
                newWidth = 1f;
            }
            stroke = new BasicStroke(newWidth, stroke.getEndCap(),
                                     stroke.getLineJoin(),
                                     stroke.getMiterLimit(),
                                     stroke.getDashArray(),
                                     stroke.getDashPhase());
        }
        return stroke;
    }

    /**
     *Paint the specified path using current stroke state
     */
    private void strokePath(GeneralPath path, BasicStroke stroke) 
    {
        graphics.setComposite(state.strokeComposite);
        graphics.setPaint(state.strokePaint.getPaint());
        graphics.setStroke(adjustStroke(graphics, stroke));
        graphics.draw(path);
    }

    /**
     * The output is always ARGB, so color is kept. The int truncation can give a size
     * of 0 for very small scales.
     */
    private static java.awt.image.BufferedImage scaleImage(java.awt.image.BufferedImage img, float scale) 
    {
        int height = img.getHeight();
        int width = img.getWidth();
        int newWidth = (int) (width * scale);
        int newHeight = (int) (height * scale);
        java.awt.image.BufferedImage simg = new java.awt.image.
                                            BufferedImage(newWidth, newHeight,
                                                          java.awt.image.BufferedImage.
                                                          TYPE_INT_ARGB);
        java.awt.Graphics gs = simg.getGraphics();
        gs.drawImage(img.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH),
                     0, 0, null);
        return simg;
    }

    private Rectangle2D.Float drawImage(ImageCommand command) 
    {
        BufferedImage image = command.getImage();
        // A missing image paints nothing and reports an empty rectangle, not null.
        if (image == null) {
            return new java.awt.geom.Rectangle2D.Float();
        }
        int w = command.getWidth();
        int h = command.getHeight();

        if (pageFormat != null) {
            // When printing, images wider than three times the page width are downsampled first to
            // limit memory.
            if (w > pageFormat.getWidth() * 3.0) {
                float scale = (float) pageFormat.getWidth() * 3.0f / w;
                image = scaleImage(image, scale);
                // The width and height are scaled by the same factor and truncated, so the
                // unit-square mapping below stays consistent.
                w *= scale;
                h *= scale;
            }
        }
        if (command.isTinted()) {
            //Recolor the mask with the current stroke paint
            image = tintMask(image);
        }
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        //Map the image pixels onto the unit square, flipped vertically
        AffineTransform transform = new AffineTransform(1f / w, 0, 0, -1f / h, 0, 1);
        if (!graphics.drawImage(image, transform, null)) {
            System.out.println("Image is still being loaded.");
        }
        AffineTransform imgTrans = new AffineTransform(graphics.getTransform());
        imgTrans.concatenate(transform);
        // The pixel bounds are sent through the same mapping to report the painted device area.
        // The rectangle is normalized, because the y flip can make the height negative.
        float[] newBBox = new float[] {
                          image.getMinX(), image.getMinY(), image.getMinX() + image.getWidth(),
                          image.getMinY() + image.getHeight()
                      }; // xmin,ymin,xmax,ymax
        imgTrans.transform(newBBox, 0, newBBox, 0, 2);
        return new Rectangle2D.Float(Math.min(newBBox[0], newBBox[2]), Math.min(newBBox[1], newBBox[3]), Math.abs(newBBox[2] - newBBox[0]), Math.abs(newBBox[3] - newBBox[1]));
    }

    /**
     * Mode bits: 2 fills with the stroke paint, 1 fills the stroked outline, 4 clips, and 8 draws
     * a 1-unit outline. They are applied in that order, and the dirty areas of 2 and 1 are merged.
     */
    public Rectangle2D.Float paintPath(GeneralPath path, int paintMode) 
    {
        Rectangle2D.Float dirtyRect = null;
        if ((paintMode & 2) != 0) {
            graphics.setComposite(state.strokeComposite);
            dirtyRect = fillWithPaint(state.strokePaint, graphics, path);
            GeneralPath segment = findMatchingSegment(path, paintMode);
            if (segment != null) {
                strokePath(segment, new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
            }
            // Only paths painted with bit 2 become the reference for the next shared-segment
            // search.
            if (path != null) {
                lastPath = path;
            }
        }
        if ((paintMode & 1) != 0) {
            Rectangle2D.Float rc = fillPath(path);
            if (dirtyRect == null) {
                dirtyRect = rc;
            } else {
                dirtyRect = RectangleUtil.toFloatRectangle(dirtyRect.createUnion(rc));
            }
        }
        if ((paintMode & 4) != 0) {
            // The clip only intersects and stays until a restore resets it.
            graphics.clip(path);
        }
        if ((paintMode & 8) != 0) {
            graphics.setComposite(state.fillComposite);
            java.awt.Stroke stroke = new java.awt.BasicStroke( (float) 1,
                    java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER);
            graphics.setStroke(stroke);
            graphics.draw(path);
        }
        return dirtyRect;
    }

    /**
     * Only a pure mode-2 paint qualifies. A match is the first segment whose end points equal the
     * last path's segment reversed, within 0.01.
     */
    private GeneralPath findMatchingSegment(GeneralPath path, int paintMode) 
    {
        //Finds a segment of the path that runs opposite to a segment of the last path,
        //and returns it as a single line.
        if (paintMode != 2 || path == null ||
            getLastPath() == null) {
            return null;
        }
        // Each buffer holds 16 floats, that is 4 segments, so only the leading segments of each
        // path are compared.
        float[] path1 = new float[16];
        float[] path2 = new float[16];
        int count1 = flattenPath(path, path1);
        int count2 = flattenPath(getLastPath(), path2);
        if (path1 == null || path2 == null) {
            return null;
        }
        //Every 4 numbers form one segment: x1, y1, x2, y2
        for (int i2 = 0; i2 < count2; i2 += 4) {
            for (int i1 = 0; i1 < count1; i1 += 4) {
                if (Math.abs(path1[i1 + 2] - path2[i2]) < 0.01 &&
                    Math.abs(path1[i1 + 3] - path2[i2 + 1]) < 0.01 &&
                    Math.abs(path1[i1] - path2[i2 + 2]) < 0.01 &&
                    Math.abs(path1[i1 + 1] - path2[i2 + 3]) < 0.01) {
                    GeneralPath segmentPath = new GeneralPath();
                    segmentPath.moveTo(path1[i1], path1[i1 + 1]);
                    segmentPath.lineTo(path1[i1 + 2], path1[i1 + 3]);
                    return segmentPath;
                }
            }
        }
        return null;
    }

    /**
     *Collects the straight segments of the path into the buffer as x1, y1, x2, y2
     *quadruples; curves only move the current point. Returns the number of values written.
     */
    private static int flattenPath(GeneralPath path, float buffer[]) 
    {
        // state receives the coordinates of each segment
        float[] state = new float[6];
        float init_x = 0, init_y = 0;
        float prex = 0, prey = 0; //previous segment's end point
        int bufOff = 0;
        PathIterator iter = path.getPathIterator(new AffineTransform());
        while (!iter.isDone()) {
            if (bufOff >= buffer.length) {
                //Stop when the buffer is full
                buffer = null;
                break;
            }
            switch (iter.currentSegment(state)) {
            case PathIterator.SEG_MOVETO:
                init_x = prex = state[0];
                init_y = prey = state[1];
                break;
            case PathIterator.SEG_CLOSE:
                // Close adds the closing segment back to the subpath start, even when it has zero
                // length.
                buffer[bufOff++] = prex;
                buffer[bufOff++] = prey;
                buffer[bufOff++] = init_x;
                prex = init_x;
                buffer[bufOff++] = init_y;
                prey = init_y;
                break;
            case PathIterator.SEG_LINETO:
                buffer[bufOff++] = prex;
                buffer[bufOff++] = prey;
                buffer[bufOff++] = prex = state[0];
                buffer[bufOff++] = prey = state[1];
                break;
            // Curve end points update the current point, so a later line starts in the right
            // place.
            case PathIterator.SEG_QUADTO:
                prex = state[2];
                prey = state[3];
                break;
            case PathIterator.SEG_CUBICTO:
                prex = state[4];
                prey = state[5];
                break;
            default:
                break;
            }
            iter.next();
        }
        return bufOff;
    }

    public AffineTransform getCurrentTransform() 
    {
        return state.transform;
    }

    private void setCurrentTransform(AffineTransform newTransform) 
    {
        state.transform = newTransform;

        //setTransform replaces the old transform of the graphics
        this.graphics.setTransform(state.transform);
    }

    private AffineTransform getPageTransform()
    {
        return commands.getRenderTransform(this.pageParams);
    }

    public void addImageObserver(ImageObserver observer) 
    {
        if (observer == null) {
            return;
        }
        Image image = (imageRef != null) ? (Image) imageRef.get() : null;
        // A finished renderer reports ALLBITS at once and is not registered. Otherwise the new
        // observer first gets the area rendered so far.
        if (allCommandsRendered()) {
            observer.imageUpdate(image, ImageObserver.ALLBITS,
                                 0, 0, pageParams.width, pageParams.height);
        } else {
            synchronized (observers) {
                observers.add(observer);
            }
            if (dirtyRect != null) {
                observer.imageUpdate(image, ImageObserver.SOMEBITS,
                                     (int) dirtyRect.getMinX(), (int) dirtyRect.getMinY(),
                                     (int) dirtyRect.getWidth(),
                                     (int) dirtyRect.getHeight());
            }
        }
    }

    public void removeImageObserver(ImageObserver observer) 
    {
        synchronized (observers) {
            observers.removeElement(observer);
        }
    }

    public GeneralPath getLastPath() 
    {
        return lastPath;
    }

    @Override
    public void onStart() 
    {
        Graphics2D g = null;
        if (imageRef != null) {
            BufferedImage image = (BufferedImage) imageRef.get();
            if (image != null) {
                // When the target is an image, the Graphics2D is created here once and kept for
                // all doStep steps.
                g = image.createGraphics();
            }
        } else {
            g = this.graphics;
        }
        if (g != null) {
            this.graphics = g;
            initRendering(g);
        } else {
            // State 5 means the weakly held target image has been collected.
            setState(5); // target image is gone
        }
    }

    /**
     *Executes the next command and returns the task state.
     */
    @Override
    protected int doStep() throws Exception 
    {
        if (commands == null) {
            return 6; // finished
        }
        BufferedImage image = null;
        if (imageRef != null) {
            image = (BufferedImage) imageRef.get();
            if (image == null) {
                return 5; // target image is gone
            }
        }

        // Running out of commands finishes the task only when the store is complete; otherwise the
        // task suspends until more commands arrive.
        if (commandIndex >= commands.getCommandCount()) {
            //The store may still receive commands
            if (commands.isFinished()) {
                return 6; // finished
            } else {
                return 2; // suspended
            }
        }
        RenderCommand command = commands.getCommand(commandIndex++);
        if (command == null) {
            throw DriverRegistry.newSqlException("Command not found!", 139264);
        }

        switch (command.getType()) {
        // Annotation markers are consumed without painting. The call recurses at once, so each
        // step executes at most one real command.
        case 41: { // begin annotation
            // Nested annotations push the enclosing one. Ending a group restores the outer
            // group's setting.
            if (currentGroup != null) {
                groupStack.push(currentGroup);
            }
            Annotation annotation = (Annotation) command.getValue();
            currentGroup = annotation;
            skipping = isSkipped(currentGroup);
            return doStep();
        }
        case 42: // end annotation
            if (groupStack.isEmpty()) {
                currentGroup = null;
            } else {
                currentGroup = (Annotation) groupStack.pop();
            }
            skipping = currentGroup != null && isSkipped(currentGroup);
            return doStep();
        default:
            // Skipped commands change no state. This also drops save and restore pairs inside the
            // group.
            if (skipping) {
                return 4; // busy
            } else {
                Rectangle2D.Float rect = applyCommand(command);
                dirtyRect = unionRect(rect, dirtyRect);
                pendingRect = unionRect(rect, pendingRect);
                long now = System.currentTimeMillis();
                // lastFlushTime holds the next allowed flush time, so notifications arrive at most
                // every FLUSH_INTERVAL ms. The first one is immediate.
                if (now > lastFlushTime || allCommandsRendered()) {
                    //Notify at most once per interval, and always when finished.
                    notifyObservers(image, pendingRect);
                    pendingRect = null;
                    lastFlushTime = now + FLUSH_INTERVAL;
                }

                if (imageRef != null && allCommandsRendered()) {
                    //Release the Graphics2D once all commands are rendered into the image.
                    this.graphics = null;
                }
            }
        }
        return 4; // busy
    }

    @Override
    public void reset() 
    {
        super.reset();
        this.commands = null;
        this.state = null;
        this.stateStack = null;
        this.dirtyRect = null;
        this.lastPath = null;
        // Observers are cleared but the list is kept, because it is still used for
        // synchronization.
        observers.clear();
    }

    /**
     * The result may be oldRect itself, enlarged in place, so callers must not share that
     * instance.
     */
    private Rectangle2D.Float unionRect(Rectangle2D.Float newRect, Rectangle2D.Float oldRect) 
    {
        if (newRect == null) {
            return oldRect;
        } else if (oldRect == null) {
            return newRect;
        } else {
            Rectangle2D.union(oldRect, newRect, oldRect);
            return oldRect;
        }
    }

    public boolean isRendering()
    {
        return advance() == 4;
    }

    public void setSkipping(boolean skipping)
    {
        this.skipping = skipping;
    }

    /**
     * Skipping follows the device: printers skip non-printing annotations, screens skip no-view
     * ones, and hidden annotations are skipped everywhere.
     */
    private boolean isSkipped(Annotation group) throws java.sql.SQLException
    {
        int deviceType = graphics.getDeviceConfiguration().getDevice().getType();
        return (deviceType == GraphicsDevice.TYPE_PRINTER && !group.isPrint())
               || (deviceType == GraphicsDevice.TYPE_RASTER_SCREEN && group.isNoView())
               || group.isHidden();
    }

    private boolean allCommandsRendered() 
    {
        // A released renderer counts as finished.
        if (commands == null) {
            return true;
        }
        return commandIndex == commands.getCommandCount()
                       && commands.isFinished();
    }

    private void notifyObservers(BufferedImage image, final Rectangle2D rect) 
    {
        if (image == null) {
            return;
        }
        // A null area is sent only on completion, as a full-page update.
        if (rect == null && !allCommandsRendered()) {
            return;
        }

        int x, y, w, h;
        if (observers == null || observers.size() == 0) {
            return;
        }
        int flags = 0;
        if (rect != null) {
            x = (int) Math.floor(rect.getMinX());
            y = (int) Math.floor(rect.getMinY());
            w = (int) Math.ceil(rect.getWidth());
            h = (int) Math.ceil(rect.getHeight());
            // Negative sizes from flipped transforms are normalized to a positive extent at the
            // lower corner.
            if (w < 0) {
                x += w; //lower left point
                w = -w;
            }
            if (h < 0) {
                y += h; //lower left point
                h = -h;
            }
        } else {
            x = 0;
            y = 0;
            w = pageParams.width;
            h = pageParams.height;
        }

        if (allCommandsRendered()) {
            flags = ImageObserver.ALLBITS;
            this.graphics = null;
        } else {
            flags = ImageObserver.SOMEBITS;
        }
        synchronized (observers) {
            for (int i = 0; i < observers.size(); ++i) {
                ImageObserver observer = (ImageObserver) observers.get(i);
                // Observers that return false from imageUpdate are removed, as the ImageObserver
                // contract allows.
                if (!observer.imageUpdate(image, flags, x, y, w, h)) {
                    observers.removeAt(i--);
                }
            }
        }
    }

    /**
     * Recolors a mask: opaque black pixels take the stroke color and all others become fully
     * transparent. Non-Color paints leave the image unchanged.
     */
    private BufferedImage tintMask(BufferedImage image) 
    {
        Paint paint = state.strokePaint.getPaint();
        if (!(paint instanceof Color)) {
            return image;
        }
        Color color = (Color) paint;
        // The color is packed as ARGB, with alpha in the top byte, to match getRGB and setRGB.
        int maskPixelValue = color.getAlpha() << 24 | color.getRed() << 16 | color.getGreen() <<
                             8 | color.getBlue();
        int maskedPixelValue = 0x0;

        int x = image.getMinX();
        int y = image.getMinY();
        int w = image.getWidth();
        int h = image.getHeight();
        BufferedImage newImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int row = 0; row < h; ++row) {
            int[] originBuf = new int[w];
            int[] buf = new int[originBuf.length];
            image.getRGB(x, y + row, w, 1, originBuf, 0, h);
            for (int i = 0; i < buf.length; i++) {
                buf[i] = originBuf[i] == 0xFF000000 ? maskPixelValue :
                         maskedPixelValue;
            }
            newImage.setRGB(x, y + row, w, 1, buf, 0, h);
        }
        return newImage;
    }
}
