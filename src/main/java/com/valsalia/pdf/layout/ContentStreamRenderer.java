/*
 * Interprets a PDF page or form content stream one object per step and turns its operators into
 * drawing calls on a PageItem canvas, while a PageContentRewriter tracks graphics, color and text
 * state. Each doStep call parses the next object with parseObject. Operands pile up on an operand
 * stack until an operator pops what it needs, and the stack is then cleared. onStart must run
 * before the first step, because it creates the operand stack and current path; onFinish releases
 * them and flushes the canvas. When the stream runs out, a page renderer draws its annotations one
 * by one, and form XObjects and appearance streams are rendered by a nested renderer whose layer
 * is cached on the stream.
 */
package com.valsalia.pdf.layout;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.CacheMap;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.pdf.PageContentRewriter;
import com.valsalia.pdf.PageImage;
import com.valsalia.pdf.PageState;
import com.valsalia.pdf.ResourceDictionary;
import com.valsalia.pdf.TextState;
import com.valsalia.pdf.graphics2.GraphicsState;
import com.valsalia.pdf.canvas.ImageBuilder;
import com.valsalia.pdf.graphics2.PageItem;
import com.valsalia.pdf.graphics2.PaintSpec;
import com.valsalia.pdf.graphics2.RenderCommand;
import com.valsalia.pdf.document.Annotation;
import com.valsalia.pdf.document.AppearanceObject;
import com.valsalia.pdf.document.Border;
import com.valsalia.pdf.document.LinkAnnotation;
import com.valsalia.pdf.document.MarkupAnnotation;
import com.valsalia.pdf.page.PageObject;
import com.valsalia.pdf.font.PdfFont;
import com.valsalia.pdf.font.RectangleUtil;
import com.valsalia.pdf.graphics.ColorSpaceConverter;
import com.valsalia.pdf.graphics.ColorSpaces;
import com.valsalia.pdf.graphics.PatternColorSpace;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfName;
import com.valsalia.pdf.objects.PdfKeyword;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfStream;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.shading.ShadingSource;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * doStep returns 4 after an object has been handled, 5 when the canvas has been garbage-collected,
 * and 6 when the stream and its annotations are finished.
 */
public class ContentStreamRenderer extends CommandTask
{
	/**
	 * Holds the resource dictionary, the graphics state stack, the current stroke and fill color
	 * spaces and the text state; q and Q save and restore it in step with the canvas.
	 */
	private PageContentRewriter graphicsState;
	/**
	 * Weak, so the renderer does not keep the canvas alive; processOperator stops with 5 once the
	 * canvas has been cleared.
	 */
	private WeakReference canvasRef;
	private BinaryStream contentStream;
	/**
	 * Supplies the font source and resource pool for PdfFont.loadFont, and is passed on unchanged
	 * to nested form renderers.
	 */
	private PageState resources;
	/**
	 * Scratch buffer reused by every parseObject call; each value is copied out through
	 * toByteArray or a keyword before the buffer is refilled.
	 */
	private ByteSerialBuffer operandBuffer;
	/**
	 * Created in onStart; objects that are not operators are pushed here, and operators pop them
	 * from the top, last operand first.
	 */
	private ObjectStack operands;
	private GeneralPath currentPath;
	// Clipping flags set by W/W*, applied together with the next path painting operator.
	private int clipFlags;
	/**
	 * Set by BX and cleared by EX; while it is set, unknown operators are skipped instead of
	 * raising an error.
	 */
	private boolean compatibilityMode;
	/**
	 * Annotations of the page, taken from the front after the content stream ends; null for
	 * renderers built on a bare stream, such as forms.
	 */
	private LinkedObjectList annotationList;
	/**
	 * Counts annotations whose drawing has begun but whose layer has not yet been flushed; the
	 * code keeps it at 0 or 1.
	 */
	private int annotationLevel;
	/**
	 * Reused by showText to decode each string into characters before its Char is built.
	 */
	private CharStringBuilder textBuffer = new CharStringBuilder();
	/**
	 * Optional; when null, no text notifications are sent.
	 */
	private TextFormat listener;


	/**
	 * Builds a page renderer: the content stream is taken from the page dictionary, and the page's
	 * annotations are copied into a queue that is drawn after the content.
	 */
	public ContentStreamRenderer(PageItem contentSource, PageObject container, ResourceDictionary parentResources, PageState resources) throws SQLException
	{
		this(contentSource, PageContentRewriter.getContentStream(container.getDictionary()), parentResources, resources);
		this.annotationList = new LinkedObjectList(container.getAnnotations());
		this.annotationLevel = 0;
	}

	/**
	 * Builds a renderer over an already decoded stream with no annotation queue; drawForm uses it
	 * for form XObjects and appearance streams.
	 */
	public ContentStreamRenderer(PageItem contentLayer, BinaryStream contentStreamSource, ResourceDictionary resources, PageState cache)
	{
		this.graphicsState = new PageContentRewriter();
		this.graphicsState.setResources(resources);
		this.canvasRef = new WeakReference(contentLayer);
		this.resources = cache;
		this.contentStream = contentStreamSource;
		this.operandBuffer = new ByteSerialBuffer();
	}

	/**
	 * Read the next object or operator from a content stream.
	 * 
	 * @param s	the stream
	 * @param t	the dictionary or array being parsed, or null
	 * @param buf	scratch buffer
	 * @return	the next object, or null at the end of the enclosing dictionary, array or stream
	 * @throws SQLException
	 */
	private static Object parseObject(BinaryStream s, Object t, ByteSerialBuffer buf) throws SQLException
	{
		// The loop repeats only after a % comment; every other leading byte either returns a
		// composite object or leaves the loop for the number, token and delimiter handling below.
		int ch;
		while (true) {
			ch = PdfSyntax.nextNonWhitespace(s);
			// A name runs over regular characters, and the delimiter that ends it is pushed back
			// unless it is white space or the end of the stream, so "/F1(" leaves "(" for the next
			// call while "/F1 " consumes the space.
			if (ch == '/') {
				buf.setSize(0);
				while (PdfSyntax.isRegular(ch = s.readByte())) {
					buf.write(ch);
				}
				if (!PdfSyntax.isWhitespace(ch) && ch != -1) {
					s.unreadByte();
				}
				return PdfKeyword.create(buf);
			} else
			if (ch == '<') {
				/* << begins a dictionary, < begins a hex string */
				ch = s.readByte();
				// Keys are parsed with the dictionary as context so that ">>" returns null and
				// ends the loop; values are parsed with no context, and a null value is not
				// stored.
				if (ch == '<') {
					CacheMap pd = new CacheMap();
					Object key;
					while ((key = parseObject(s, pd, buf)) != null) {
						if (!(key instanceof PdfKeyword))
							throw DriverRegistry.newSqlException("The key in dictionary shall be a name, but met " +key, 139264);
						Object value = parseObject(s, null, buf);
						if (value != null) {
							pd.put(((PdfKeyword) key).asString(), value);
						}
					}
					return pd;
				} else {
					// For a hex string, the byte after "<" belongs to the string, so it is pushed
					// back before readHexString reads up to ">".
					if (ch != -1) {
						s.unreadByte();
					}
					PdfSyntax.readHexString(buf, s);
					return buf.toByteArray();
				}
			} else
			if (ch == '(') {
				// Parentheses nest, so "(a(b)c)" keeps the inner pair as bytes and ends only at
				// the outer ")"; an escaped parenthesis never reaches these checks because the
				// escape branch consumes it.
				int nesting = 1;
				buf.setSize(0);
				while (nesting > 0) {
					ch = s.readByte();
					if (ch == -1) {
						// unterminated string at the end of the stream
						break;
					}
					if (ch == '(') {
						nesting++;
					} else
					if (ch == ')') {
						if (--nesting == 0) {
							break;
						}
					} else
					if (ch == '\\') {
						ch = s.readByte();
						// Up to three octal digits make one byte, computed in byte arithmetic:
						// "\101" gives 1, then 8, then 65, the letter A. A fourth digit stays in
						// the stream, and a non-digit that ends the sequence early is pushed back.
						if ('0' <= ch && ch < '8') {
							byte value = (byte) (ch - '0');
							int nDigits = 1;
							while (nDigits < 3) {
								int digit = s.readByte();
								if ('0' <= digit && digit < '8') {
									value = (byte) ((byte) (value << 3) + (digit - '0'));
									nDigits++;
									continue;
								}
								if (digit != -1) {
									s.unreadByte();
								}
								break;
							}
							ch = value;
						} else
						if (ch == 'n') {
							ch = '\n';
						} else
						if (ch == 'r') {
							ch = '\r';
						} else
						if (ch == 't') {
							ch = '\t';
						} else
						if (ch == 'b') {
							ch = '\b';
						} else
						if (ch == 'f') {
							ch = '\f';
						} else
						if (ch == '\n') {
							// A reverse solidus before LF drops both, so the string continues on
							// the next line with no line break.
							continue;
						} else
						if (ch == '\r') {
							// Reverse solidus at end of line is treated as line continuation.
							int next = s.readByte();
							// After CR, a following LF is also swallowed, so CR LF counts as one
							// line end.
							if (next != 0x000A && next != -1) {
								s.unreadByte();
							}
							continue;
						}
						// Any other character following the reverse solidus is kept as it is.
					}
					buf.write(ch);
				}
				return buf.toByteArray();
			} else
			if (ch == '[') {
				// Elements are parsed with the list as context so that "]" returns null; arrays
				// are returned as Object[], the form readArray and readFloatArray expect.
				ObjectList result = new ObjectList();
				Object element;
				while ((element = parseObject(s, result, buf)) != null) {
					result.addLast(element);
				}
				return result.toArray();
			} else
			if (ch == '%') {
				s.skipLine();
				continue;
			}
			break;
		}
		// Numbers may start with a sign or a point, as in "-.5"; parseDecimal receives the first
		// byte, which has already been consumed, and reads the rest.
		if (ch >= '0' && ch <= '9' ||
			ch == '-' ||
			ch == '+' ||
			ch == '.') {
			return s.parseDecimal((byte) ch);
		} else
		if (ch >= 'a' && ch <= 'z' ||
			ch >= 'A' && ch <= 'Z' || 
			ch == '\'' ||
			ch == '\"') {
			PdfSyntax.readRegularToken(buf, s, (byte) ch);
			return PdfSyntax.parseKeyword(buf);
		} else {
			// Any other byte is accepted only as the end of the enclosing dictionary or array.
			// ">>" and "]" yield null; anything else throws, including the end of the stream, and
			// an error while looking for the second ">" is turned into the same exception.
			if (t instanceof CacheMap) {
				try {
					if (ch == '>' && PdfSyntax.nextNonWhitespace(s) == '>') {
						return null;
					}
				} catch (SQLException ignored) {
				}
				throw DriverRegistry.newSqlException("Need '>>' to end the dictionary", 139264);
			} else
			if (t instanceof ObjectList) {
				if (ch == ']') {
					return null;
				} else {
					throw DriverRegistry.newSqlException("Need ']' to end the array", 139264);
				}
			} else if (ch == -1) {
				if (t == null) {
					return null;
				} else
					throw DriverRegistry.newSqlException("Met EOF but wish to get more", 139264);
			} else
				throw DriverRegistry.newSqlException("Failed to parse " + ((char) ch), 139264);
		}
	}

	/**
	 * Tasks to be carried out before paint this page.
	 */
	@Override
	public void onStart()
	{
		// A failed reset is only printed, so rendering continues with whatever state the rewriter
		// kept.
		try {
			this.graphicsState.resetState();
		} catch (SQLException e) {
			System.err.print(e);
		}
		// Each run gets a fresh operand stack, path and pending clip; doStep depends on these
		// being set.
		this.operands = new ObjectStack();
		this.currentPath = new GeneralPath();
		this.clipFlags = 0;
	}

	@Override
	protected int doStep() throws Exception
	{
		// Each step handles one parsed object, except at the end of the stream, where all
		// remaining annotations are drawn by recursion within the same call.
		return processOperator(
			this.graphicsState,
			this.listener,
			this.contentStream,
			this.operandBuffer,
			this.textBuffer,
			this.operands);
	}

	/**
	 * Processes the next object of the content stream. Operands are stacked until an
	 * operator consumes them; annotations are drawn after the stream has ended.
	 */
	private int processOperator(PageContentRewriter r, TextFormat f, BinaryStream str, ByteSerialBuffer buf, CharStringBuilder text, ObjectStack tmp) throws Exception
	{
		PageItem dest;
		Object o;
		// The canvas is fetched once per step; if it has been collected, nothing more is parsed.
		dest = (PageItem) canvasRef.get();
		if (dest == null) {
			// the canvas has been released
			return 5;
		}
		if ((o = parseObject(str, null, buf)) == null) {
			if (this.annotationList != null) {
				// The previous annotation's layer is flushed before the next annotation starts, so
				// each annotation's output is closed off separately.
				if (this.annotationLevel > 0) {
					dest.flush();
					this.annotationLevel--;
				}
				if (this.annotationList.size() > 0) {
					// Each annotation is set as the canvas pattern before its appearance stream is
					// drawn, scaled into its Rect.
					Annotation annot = (Annotation) annotationList.removeFirst();
					dest.setPattern(annot);
					this.annotationLevel++;
					AppearanceObject app = annot.getAppearanceObject();
					if (app != null) {
						drawForm(dest, app.getStream(), annot.getRect());
					}
					// Without an appearance dictionary, link borders and Ink paths are drawn from
					// the annotation's own entries instead.
					if (annot.getAppearanceDict() == null) {
						if (annot instanceof LinkAnnotation) {
							drawBorderStyle(r, dest, (LinkAnnotation) annot);
						}
						if ((annot instanceof MarkupAnnotation) &&
							"Ink".equals(annot.getDictionary().getString("Subtype"))) {
							drawInkAnnotation(r, dest, (MarkupAnnotation) annot);
						}
					}
					// The stream stays at its end, so the recursive call finds the end again and
					// moves on to the next annotation; the recursion depth grows with the number
					// of annotations.
					return this.processOperator(r, f, str, buf, text, tmp);
				}
			}
			// end of the stream
			return 6;
		}
		// The listener sees every object, operands and operators alike, before it is acted on.
		if (f != null) {
			f.setContent(dest, o);
		}
		if (o instanceof PdfName) {
			// Operator tokens map to codes; each case pops its operands in reverse, so the last
			// operand written is read first.
			switch (PageContentRewriter.getOperatorCode(((PdfName) o).getToken())) {
			// The rewriter is saved before the canvas and restored after it, which keeps the two
			// stacks nested the same way.
			case PageContentRewriter.OP_SAVE_STATE: // q
				r.saveState();
				dest.save();
				break;
			case PageContentRewriter.OP_RESTORE_STATE: // Q
				dest.restore();
				r.restoreState();
				break;
			case PageContentRewriter.OP_CONCAT_MATRIX: { // cm
				// readFloats keeps the written order a b c d e f, which matches the
				// AffineTransform(float[]) layout m00 m10 m01 m11 m02 m12; the matrix is applied
				// both to the tracked state and to the canvas.
				AffineTransform a = new AffineTransform(readFloats(tmp, 6));
				r.concatMatrix(a);
				dest.transform(a);
			}
				break;
			case PageContentRewriter.OP_LINE_WIDTH: // w
				dest.setLineWidth(readFloat(tmp));
				break;
			case PageContentRewriter.OP_LINE_CAP: // J
				dest.setLineCap(readInt(tmp));
				break;
			case PageContentRewriter.OP_LINE_JOIN: // j
				dest.setLineJoin(readInt(tmp));
				break;
			case PageContentRewriter.OP_MITER_LIMIT: // M
				dest.setMiterLimit(readFloat(tmp));
				break;
			// The phase is the last operand, so it is popped before the dash array; "[3 2] 0 d"
			// gives dashes 3 on and 2 off, starting at phase 0.
			case PageContentRewriter.OP_DASH_PATTERN: { // d
				float phase = readFloat(tmp);
				dest.setDash(readFloatArray(tmp), phase);
				break;
			}
			
			case PageContentRewriter.OP_RENDERING_INTENT:
			case PageContentRewriter.OP_END_MARKED:
				// No effect on rendering.
				break;
			
			// The flatness value is still popped, so an operand that is not a number raises an
			// error.
			case PageContentRewriter.OP_FLATNESS:
				readFloat(tmp); // operand is ignored
				break;
			
			case PageContentRewriter.OP_GRAPHICS_STATE_PARAMS: { // gs
				// The name is looked up in the ExtGState resource subdictionary; only the keys
				// tested below take effect, and absent keys leave the current settings as they
				// are.
				String name = readName(tmp);
				PdfDictionary dict = r.getResources().getSubDictionary("ExtGState", name);
				if (dict.hasKey("LW")) {
					dest.setLineWidth(dict.getFloat("LW"));
				}
				if (dict.hasKey("LC")) {
					dest.setLineCap(dict.getInt("LC"));
				}
				if (dict.hasKey("LJ")) {
					dest.setLineJoin(dict.getInt("LJ"));
				}
				if (dict.hasKey("ML")) {
					dest.setMiterLimit(dict.getFloat("ML"));
				}
				// D holds [dashArray phase]; the dash is applied only when its first element
				// yields a float array.
				PdfArray arr = dict.getArray("D");
				if (arr != null) {
					float[] f2 = PdfObjects.requireArray(arr.get(0)).getFloatArray();
					if (f2 != null) {
						dest.setDash(f2, arr.getFloat(1));
					}
				}
				// Font holds a font reference and a size; the font is loaded through the same
				// loader as Tf and set on the current state's font.
				arr = dict.getArray("Font");
				if (arr != null) {
					PdfFont font = PdfFont.loadFont(
						arr.getNameString(0),
						r.getResources(),
						this.resources.fontSource,
						this.resources.getResourcePool());
					r.getCurrentState().font.setFont(font, arr.getFloat(1));
				}
				// CA and ca are the stroking and nonstroking constant alpha; each is queued as its
				// own render command on the canvas.
				if (dict.hasKey("CA")) {
					dest.enqueue(new RenderCommand(14, dict.getFloat("CA")));
				}
				if (dict.hasKey("ca")) {
					dest.enqueue(new RenderCommand(13, dict.getFloat("ca")));
				}
				break;
			}
			
			case PageContentRewriter.OP_MOVE_TO: { // m
				// The operands x y are popped y first.
				float y = readFloat(tmp);
				float x = readFloat(tmp);
				currentPath.moveTo(x, y);
				break;
			}
			case PageContentRewriter.OP_LINE_TO: { // l
				float y = readFloat(tmp);
				float x = readFloat(tmp);
				currentPath.lineTo(x, y);
				break;
			}
			case PageContentRewriter.OP_CURVE_TO: { // c
				float[] crds = readFloats(tmp, 6);
				currentPath.curveTo(crds[0], crds[1], crds[2], crds[3], crds[4], crds[5]);
				break;
			}
			case PageContentRewriter.OP_CURVE_TO_V: { // v
				float[] crds = readFloats(tmp, 4);
				// v uses the current point as the first control point, so it depends on an earlier
				// segment of the path.
				Point2D last = currentPath.getCurrentPoint();
				currentPath.curveTo((float) last.getX(), (float) last.getY(), crds[0], crds[1], crds[2], crds[3]);
				break;
			}
			case PageContentRewriter.OP_CURVE_TO_Y: { // y
				float[] pt = readFloats(tmp, 4);
				// y repeats the end point as the second control point.
				currentPath.curveTo(pt[0], pt[1], pt[2], pt[3], pt[2], pt[3]);
				break;
			}
			case PageContentRewriter.OP_CLOSE_PATH: // h
				currentPath.closePath();
				break;

			case PageContentRewriter.OP_RECT: { // re
				// x y w h become a closed rectangle, so "10 20 30 40 re" gives the corners
				// (10,20), (40,20), (40,60) and (10,60).
				float[] crd = readFloats(tmp, 4);
				currentPath.moveTo(crd[0], crd[1]);
				currentPath.lineTo(crd[0] + crd[2], crd[1]);
				currentPath.lineTo(crd[0] + crd[2], crd[1] + crd[3]);
				currentPath.lineTo(crd[0], crd[1] + crd[3]);
				currentPath.closePath();
				break;
			}
			case PageContentRewriter.OP_STROKE: // S
				// Painting passes the path to the canvas with bit 1 for stroke, 2 for fill and 3
				// for both, ORed with any pending clip bit 4, so "W B" sends 7. The pending clip
				// and the path are then reset, so nothing carries into the next path.
				dest.clip(currentPath, 1 | clipFlags);
				clipFlags = 0;
				currentPath = new GeneralPath();
				break;
			case PageContentRewriter.OP_CLOSE_STROKE: // s
				currentPath.closePath();
				dest.clip(currentPath, 1 | clipFlags);
				clipFlags = 0;
				currentPath = new GeneralPath();
				break;
			case PageContentRewriter.OP_FILL: // f
			case PageContentRewriter.OP_FILL_COMPAT: // F
				dest.clip(currentPath, 2 | clipFlags);
				clipFlags = 0;
				currentPath = new GeneralPath();
				break;
			case PageContentRewriter.OP_FILL_EVEN_ODD: // f*
				// The even-odd rule is set on this path only; the replacement path starts with the
				// GeneralPath default.
				currentPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
				dest.clip(currentPath, 2 | clipFlags);
				clipFlags = 0;
				currentPath = new GeneralPath();
				break;
			case PageContentRewriter.OP_FILL_STROKE: // B
				dest.clip(currentPath, 3 | clipFlags);
				clipFlags = 0;
				currentPath = new GeneralPath();
				break;
			case PageContentRewriter.OP_FILL_STROKE_EO: // B*
				currentPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
				dest.clip(currentPath, 3 | clipFlags);
				clipFlags = 0;
				currentPath = new GeneralPath();
				break;
			case PageContentRewriter.OP_CLOSE_FILL_STROKE: // b
				currentPath.closePath();
				dest.clip(currentPath, 3 | clipFlags);
				clipFlags = 0;
				currentPath = new GeneralPath();
				break;
			case PageContentRewriter.OP_CLOSE_FILL_STROKE_EO: // b*
				currentPath.closePath();
				currentPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
				dest.clip(currentPath, 3 | clipFlags);
				clipFlags = 0;
				currentPath = new GeneralPath();
				break;
			// n paints nothing; it only applies a pending W or W* to the path.
			case PageContentRewriter.OP_END_PATH: // n
				if (clipFlags != 0) {
					dest.clip(currentPath, clipFlags);
					clipFlags = 0;
				}
				currentPath = new GeneralPath();
				break;

			case PageContentRewriter.OP_CLIP: // W
				clipFlags = 4;
				break;
			case PageContentRewriter.OP_CLIP_EO: { // W*
				// The rule is set now and stays on the path through whichever painting operator
				// follows.
				currentPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
				clipFlags = 4;
				break;
			}
			case PageContentRewriter.OP_SHADING: { // sh
				// The shading is filled over its BBox, or over the whole page area when it has
				// none, inside save and restore so the fill does not change the current paint.
				String name = readName(tmp);
				ShadingSource shading = new ShadingSource(r.getResources().getSubDictionary("Shading", name), r.getResources());
				dest.save();
				Rectangle2D.Float bounds = shading.getShading().getBBox();
				GeneralPath area;
				if (bounds != null) {
					area = new GeneralPath(bounds);
				} else {
					// Without a BBox the shading covers the page, as far as the clip lets it: a square
					// reaching width plus height around the origin holds the page box in either
					// orientation, taken back into the current user space.
					float side = dest.getWidth() + dest.getHeight();
					area = new GeneralPath(new Rectangle2D.Float(-side, -side, 2 * side, 2 * side));
					AffineTransform ctm = r.getCurrentState().transform;
					// A CTM with a zero determinant has no inverse, so the square is then used as
					// built.
					if (ctm != null && ctm.getDeterminant() != 0) {
						area.transform(ctm.createInverse());
					}
				}
				// The fill paint is set to the shading, and the area is then painted with flag 2,
				// the same bit f uses.
				dest.fill(shading.applyTo(null));
				dest.clip(area, 2);
				dest.restore();
				break;
			}
				
			case PageContentRewriter.OP_COLORSPACE_STROKE: // CS
				// CS and cs take the color space operand as given; the color itself comes from a
				// later SC, sc, SCN or scn.
				r.setStrokePaint(PdfSyntax.toPdfObject(tmp.pop()));
				break;
			case PageContentRewriter.OP_COLORSPACE_FILL: // cs
				r.setFillPaint(PdfSyntax.toPdfObject(tmp.pop()));
				break;

			case PageContentRewriter.OP_COLOR_STROKE: // SC
				// The number of operands popped equals the component count of the current color
				// space, so "0.2 0.4 0.6 sc" under a three-component space reads all three.
				dest.stroke(r.getStrokePaint().toColor(readFloats(tmp, r.getStrokePaint().getNumComponents())));
				break;
			case PageContentRewriter.OP_COLOR_FILL: // sc
				dest.fill(r.getFillPaint().toColor(readFloats(tmp, r.getFillPaint().getNumComponents())));
				break;
			case PageContentRewriter.OP_COLOR_STROKE_PATTERN: { // SCN
				// For a pattern space, the operands are a pattern name plus optional components,
				// which createColorSpace turns into a paint; any other space is handled like SC.
				ColorSpaceConverter cs = r.getStrokePaint();
				if (cs instanceof PatternColorSpace) {
					dest.stroke(createColorSpace((PatternColorSpace) cs, tmp, r.getResources()));
					break;
				}
				dest.stroke(cs.toColor(readFloats(tmp, cs.getNumComponents())));
				break;
			}
			case PageContentRewriter.OP_COLOR_FILL_PATTERN: { // scn
				ColorSpaceConverter cs = r.getFillPaint();
				if (cs instanceof PatternColorSpace) {
					dest.fill(createColorSpace((PatternColorSpace) cs, tmp, r.getResources()));
					break;
				}
				dest.fill(cs.toColor(readFloats(tmp, cs.getNumComponents())));
				break;
			}

			// The next six operators set a device color space together with the color.
			case PageContentRewriter.OP_GRAY_STROKE: { // G
				// G and g read one component, RG and rg three, K and k four; the new space also
				// becomes the current stroke or fill space for later SC or sc.
				ColorSpaceConverter cs = ColorSpaces.createColorSpace(1, null, r.getResources());
				r.setStrokePaint(cs);
				dest.stroke(cs.toColor(readFloats(tmp, 1)));
				break;
			}
			case PageContentRewriter.OP_GRAY_FILL: { // g
				ColorSpaceConverter cs = ColorSpaces.createColorSpace(1, null, r.getResources());
				r.setFillPaint(cs);
				dest.fill(cs.toColor(readFloats(tmp, 1)));
				break;
			}
			case PageContentRewriter.OP_RGB_STROKE: { // RG
				ColorSpaceConverter cs = ColorSpaces.createColorSpace(2, null, r.getResources());
				r.setStrokePaint(cs);
				dest.stroke(cs.toColor(readFloats(tmp, 3)));
				break;
			}
			case PageContentRewriter.OP_RGB_FILL: { // rg
				ColorSpaceConverter cs = ColorSpaces.createColorSpace(2, null, r.getResources());
				r.setFillPaint(cs);
				dest.fill(cs.toColor(readFloats(tmp, 3)));
				break;
			}
			case PageContentRewriter.OP_CMYK_STROKE: { // K
				ColorSpaceConverter cs = ColorSpaces.createColorSpace(3, null, r.getResources());
				r.setStrokePaint(cs);
				dest.stroke(cs.toColor(readFloats(tmp, 4)));
				break;
			}
			case PageContentRewriter.OP_CMYK_FILL: { // k
				ColorSpaceConverter cs = ColorSpaces.createColorSpace(3, null, r.getResources());
				r.setFillPaint(cs);
				dest.fill(cs.toColor(readFloats(tmp, 4)));
				break;
			}
			case PageContentRewriter.OP_XOBJECT: { // Do
				// The named XObject is looked up in the resources; when Subtype is missing, the S
				// entry is used instead.
				PdfDictionary xobj = r.getResources().getSubDictionary("XObject", readName(tmp));
				String subtype = xobj.getString("Subtype");
				if (subtype == null) {
					subtype = xobj.getName("S");
				}
				// Images are built and queued as a render command. Forms go through drawForm with
				// no annotation bounds, so only the form's own Matrix applies. Any other subtype
				// throws.
				if (subtype.equals("Image")) {
					dest.enqueue(new RenderCommand(5, ImageBuilder.createImage(PdfObjects.requireStream(xobj), r.getResources())));
					break;
				}
				if (subtype.equals("Form")) {
					drawForm(dest, PdfObjects.requireStream(xobj), null);
					break;
				}
				throw DriverRegistry.newSqlException("Unknown XObject Subtype " + subtype, 139264);
			}
			case PageContentRewriter.OP_BEGIN_TEXT: // BT
				r.getTextState().beginText();
				break;
			case PageContentRewriter.OP_END_TEXT: // ET
				r.getTextState().endText();
				break;
			
			case PageContentRewriter.OP_CHAR_SPACING: // Tc
				r.getTextState().setCharSpacing(readFloat(tmp));
				break;
			case PageContentRewriter.OP_WORD_SPACING: // Tw
				r.getTextState().setWordSpacing(readFloat(tmp));
				break;
			case PageContentRewriter.OP_HSCALE: // Tz
				r.getTextState().setHorizontalScaling(readFloat(tmp));
				break;
			case PageContentRewriter.OP_LEADING: // TL
				r.getTextState().setLeading(readFloat(tmp));
				break;
			case PageContentRewriter.OP_FONT: { // Tf
				float size = readFloat(tmp);
				PdfFont font = PdfFont.loadFont(readName(tmp), r.getResources(), this.resources.fontSource, this.resources.getResourcePool());
				r.getTextState().setFont(font, size);
				break;
			}
			case PageContentRewriter.OP_RENDER_MODE: // Tr
				r.getTextState().setRenderModeFlags(readInt(tmp));
				break;
			case PageContentRewriter.OP_RISE: // Ts
				r.getTextState().setRise(readFloat(tmp));
				break;

			case PageContentRewriter.OP_TEXT_MOVE: { // Td
				// The operands tx ty are popped ty first and move the text line origin.
				float ty = readFloat(tmp);
				float tx = readFloat(tmp);
				r.getTextState().translate(tx, ty);
				break;
			}
			case PageContentRewriter.OP_TEXT_MOVE_LEADING: { // TD
				float ty = readFloat(tmp);
				float tx = readFloat(tmp);
				// TD also sets the leading to the negated ty, so "0 -14 TD" leaves a leading of 14
				// for later T* calls.
				r.getTextState().setLeading(-ty);
				r.getTextState().translate(tx, ty);
				break;
			}
			case PageContentRewriter.OP_TEXT_MATRIX: // Tm
				r.getTextState().setLineMatrix(readFloats(tmp, 6));
				break;
			case PageContentRewriter.OP_NEXT_LINE: { // T*
				r.getTextState().moveToNextLine();
				break;
			}
			// Tj and ' pass 2 as the op value given to showText and the listener; " passes 4.
			case PageContentRewriter.OP_SHOW_TEXT: { // Tj
				showText(r, f, dest, 2, readBytes(tmp), text);
				break;
			}
			case PageContentRewriter.OP_NEXT_LINE_SHOW: { // '
				r.getTextState().moveToNextLine();
				showText(r, f, dest, 2, readBytes(tmp), text);
				break;
			}
			case PageContentRewriter.OP_NEXT_LINE_SHOW_SPACED: { // "
				// For aw ac string ", the string is on top. Then ac, named tx here, sets the
				// character spacing and aw, named ty, sets the word spacing, before the move to
				// the next line.
				byte[] bytes = readBytes(tmp);
				float tx = readFloat(tmp);
				float ty = readFloat(tmp);
				r.getTextState().setWordSpacing(ty);
				r.getTextState().setCharSpacing(tx);
				r.getTextState().moveToNextLine();
				showText(r, f, dest, 4, bytes, text);
				break;
			}
			case PageContentRewriter.OP_SHOW_TEXT_ARRAY: // TJ
				showTextArray(r, f, dest, 2, readArray(tmp), text);
				break;

			case PageContentRewriter.OP_INLINE_IMAGE_BEGIN: { // BI: inline image dictionary up to ID, then the image data up to EI
				// Keys are read until ID, and abbreviated keys are expanded to their full names so
				// that ImageBuilder sees a regular image dictionary.
				CacheMap imgDict = new CacheMap();
				while (true) {
					Object next = parseObject(str, null, buf);
					if (next instanceof PdfName) {
						String rtfKey = ((PdfName) next).getToken();
						// ID ends the dictionary; any other operator token in this position
						// throws.
						if (rtfKey.equals("ID")) {
							// Skip the single white-space (or line end) following ID.
							int lead = str.readByte();
							// Consumes an optional CR, an optional LF and then one space; any
							// other byte is pushed back as the start of the data.
							if (lead == '\r') {
								lead = str.readByte();
							}
							if (lead == '\n') {
								lead = str.readByte();
							}
							if (lead != ' ' && lead != -1) {
								str.unreadByte();
							}
							// For image masks a Decode pair is always stored, taken from the
							// dictionary's first two numbers or from the default constants.
							PdfObject mask = (PdfObject) imgDict.get("ImageMask");
							if (mask != null && PdfObjects.requireBoolean(mask)) {
								PdfObject decode = (PdfObject) imgDict.get("Decode");
								Number[] numbers;
								if (decode != null) {
									PdfArray arr = PdfObjects.requireArray(decode);
									numbers = new Number[] {PdfObjects.requireNumber(arr.get(0)).getNumber(),
										PdfObjects.requireNumber(arr.get(1)).getNumber()};
								} else {
									numbers = new Number[] {Constants.DEFAULT_DECODE_MIN, Constants.DEFAULT_DECODE_MAX};
								}
								imgDict.put("Decode", PdfSyntax.toPdfObject(numbers));
							}

							// Starting point of the image data.
							long tgtPos = (int) str.position();
							int tgtLen = 0;
							int nextValue;

							// Look for a white-space followed by "EI".
							while ((nextValue = str.readByte()) != -1) {
								tgtLen++;
								if (nextValue != 'I' || tgtLen <= 2) {
									continue;
								}
								str.seek(tgtPos + tgtLen - 3L);
								if (PdfSyntax.isWhitespace(str.readByte()) && str.readByte() == 'E') {
									tgtLen -= 3;
									break;
								}
								str.seek(tgtPos + tgtLen);
							}

							// If no "EI" is found, everything up to the end of the stream becomes
							// image data.
							byte imgBuf[] = new byte[tgtLen];

							str.seek(tgtPos);
							str.readRange(imgBuf, 0, imgBuf.length);

							// After a match the stream is placed just past "EI", so parsing
							// resumes with the next operator.
							if (nextValue != -1) {
								str.seek(tgtPos + imgBuf.length + 3L);
							}

							PdfStream imgStr = new PdfStream(imgDict, imgBuf);
							dest.enqueue(new RenderCommand(5, ImageBuilder.createImage(imgStr, r.getResources())));
							break;
						}
						throw DriverRegistry.newSqlException("Unknown Inline Image operator " + rtfKey, 270337);
					}
					// An object that is not a name where a key is expected throws, and so does
					// null at the end of the stream.
					if (!(next instanceof PdfKeyword)) {
						throw DriverRegistry.newSqlException(
							"Unknown Inline Image object " +next,
							270337);
					}
					String rtfKey = ((PdfKeyword) next).asString();
					if (rtfKey.equals("BPC")) {
						rtfKey = "BitsPerComponent";
					} else
					if (rtfKey.equals("CS")) {
						rtfKey = "ColorSpace";
					} else
					if (rtfKey.equals("D")) {
						rtfKey = "Decode";
					} else
					if (rtfKey.equals("DP")) {
						rtfKey = "DecodeParms";
					} else
					if (rtfKey.equals("F")) {
						rtfKey = "Filter";
					} else
					if (rtfKey.equals("H")) {
						rtfKey = "Height";
					} else
					if (rtfKey.equals("IM")) {
						rtfKey = "ImageMask";
					} else
					if (rtfKey.equals("I")) {
						rtfKey = "Interpolate";
					} else
					if (rtfKey.equals("W")) {
						rtfKey = "Width";
					}
					// The value is parsed with no context, so an array or dictionary value is read
					// whole.
					imgDict.put(rtfKey, PdfSyntax.toPdfObject(parseObject(str, null, buf)));
				}
				break;
			}
			case PageContentRewriter.OP_COMPAT_BEGIN: // BX
				compatibilityMode = true;
				break;
			case PageContentRewriter.OP_COMPAT_END: // EX
				compatibilityMode = false;
				break;

			// The marked-content operators only pop and check their tag name and property operand;
			// they draw nothing.
			case PageContentRewriter.OP_MARKED_POINT: {
				String tag = readName(tmp);
				break;
			}
			case PageContentRewriter.OP_MARKED_POINT_PROPS: {
				tmp.pop();
				String tag = readName(tmp);
			}
				break;

			case PageContentRewriter.OP_BEGIN_MARKED: {
				String tag = readName(tmp);
			}
				break;
			case PageContentRewriter.OP_BEGIN_MARKED_PROPS: {
				tmp.pop();
				String tag = readName(tmp);
			}
				break;

			// The glyph width operators of Type 3 fonts are read and their values dropped.
			case PageContentRewriter.OP_SET_WIDTH_D0: // d0
				readFloats(tmp, 2);
				break;

			case PageContentRewriter.OP_SET_WIDTH_D1: // d1
				readFloats(tmp, 6);
				break;

			default:
				// Inside BX/EX, unknown operators are ignored, and their operands are discarded by
				// the clear below.
				if (compatibilityMode) {
					break;
				}
				throw DriverRegistry.newSqlException("Unknown content stream operator " +((PdfName) o).getToken(), 270337);
			}

			// Clearing after each operator drops any surplus operands, such as the name given to
			// ri, so they never reach the next operator.
			tmp.clear();
		} else {
			// Numbers, names, strings, arrays and dictionaries wait here until an operator uses
			// them.
			tmp.push(o);
		}
		return 4;
	}
	
	/**
	 * Final processing before exit this class.
	 */
	@Override
	public void onFinish()
	{
		// Flushes the current font and drops the state; the canvas is passed to the listener and
		// to onFlush only if it can still be reached.
		super.onFinish();

		GraphicsState s;
		PageItem imgLayer;

		s = this.graphicsState.getCurrentState();
		if (s != null && s.font != null) {
			s.font.flush();
		}
		this.graphicsState = null;
		
		imgLayer = (PageItem) this.canvasRef.get();
		if (imgLayer != null) {
			if (this.listener != null &&
				imgLayer instanceof PageImage) {
				this.listener.finishPage((PageImage) imgLayer);
			}
			imgLayer.onFlush();
			imgLayer = null;
		}
		this.operands = null;
		this.currentPath = null;
	}
			
	/**
	 * The pattern name is on top of the stack, and whatever is left below it is taken as tint
	 * components, so "0.5 /P1 scn" gives the tint {0.5} and "/P1 scn" gives null.
	 */
	private static PaintSpec createColorSpace(PatternColorSpace cs, ObjectStack s, ResourceDictionary r) throws SQLException
	{
		String shadingName = readName(s);
		float tint[] = null;

		if (s.getSize() > 0) {
			tint = readFloats(s, s.getSize());
		}
		return cs.createShadingFunction(shadingName, tint, r);
	}

	/**
	 * Pops one operand and converts any Number to a float; anything else throws.
	 */
	private static float readFloat(ObjectStack s) throws SQLException
	{
		final Object o;

		if ((o = s.pop()) instanceof Number) {
			return ((Number) o).floatValue();
		} else {
			throw DriverRegistry.newSqlException("Expected a number here.", 270337);
		}
	}

	/**
	 * Fills from the last slot down, so the result keeps the written order: with "1 2 3" on the
	 * stack, readFloats(s, 3) returns {1, 2, 3}.
	 */
	private static float[] readFloats(ObjectStack s, int n) throws SQLException
	{
		float[] v = new float[n];

		for (int i = v.length - 1; i >= 0; --i) {
			v[i] = readFloat(s);
		}
		return v;
	}
	
	/**
	 * Read an integer operand from the operand stack.
	 * 
	 * @param opStack
	 * 		the operand stack
	 * @return
	 * 		the integer operand
	 * @throws SQLException
	 */
	private static int readInt(ObjectStack opStack) throws SQLException
	{
		Object a;
		
		if ((a = opStack.pop()) instanceof Number) {
			return ((Number) a).intValue();
		} else {
			throw DriverRegistry.newSqlException("Expected a number here.", 270337);
		}
	}
	/**
	 * Read a PDF [...] array of floats operand from the operand stack.
	 * 
	 * @param opStack
	 * 		the operand stack
	 * @return
	 * 		the float operand
	 * @throws SQLException
	 */
	private static float[] readFloatArray(ObjectStack opStack) throws SQLException
	{
		Object o;
		float[] r;

		// Every element must be a Number; an empty array yields an empty float array.
		if ((o = opStack.pop()) instanceof Object[]) {
			float[] result = new float[((Object[]) o).length];
			for (int i = 0; i < result.length; i++) {
				if (!((((Object[]) o)[i]) instanceof Number)) {
					throw DriverRegistry.newSqlException("Wish float but met " +(((Object[]) o)[i]), 270337);
				}
				result[i] = ((Number) ((Object[]) o)[i]).floatValue();
			}
			r = result;
		} else {
			throw DriverRegistry.newSqlException("Wish an array but met " +o, 270337);
		}
		
		return r;
	}

	/**
	 * Names arrive from parseObject as PdfKeyword objects and are returned as their string.
	 */
	private static String readName(ObjectStack s) throws SQLException
	{
		Object o;

		if ((o = s.pop()) instanceof PdfKeyword) {
			return ((PdfKeyword) o).asString();
		} else {
			throw DriverRegistry.newSqlException("Wish a name but met " +o, 270337);
		}
	}
	
	/**
	 * Read a PDF string object operand from the operand stack.
	 * 
	 * @param opStack
	 * 		the operand stack
	 * @return
	 * 		the PDF string object
	 * @throws SQLException
	 */
	private static byte[] readBytes(ObjectStack opStack) throws SQLException
	{
		// Strings arrive as byte[], whether they were written literal or hex.
		Object a;
		
		if ((a = opStack.pop()) instanceof byte[]) {
			return (byte[]) a;
		} else {
			throw DriverRegistry.newSqlException("Wish a name but met " +a, 270337);
		}
	}

	/**
	 * Accepts any PdfObject on top of the stack and throws for anything else.
	 */
	private static PdfObject readReference(ObjectStack s) throws SQLException
	{
		final Object a;
		
		if ((a = s.pop()) instanceof PdfObject) {
			return (PdfObject) a;
		} else {
			throw DriverRegistry.newSqlException("Expected a reference here: " +a.toString(), 270337);
		}
	}

	/**
	 * Arrays arrive from parseObject as Object[]; anything else throws.
	 */
	private static Object[] readArray(ObjectStack s) throws SQLException
	{
		final Object a;
		
		if ((a = s.pop()) instanceof Object[]) {
			return (Object[]) a;
		} else {
			throw DriverRegistry.newSqlException("Expected an [array] here: " +a.toString(), 270337);
		}
	}

	/**
	 * Shows the strings of a TJ array, applying the numbers in it as kerning.
	 */
	private static void showTextArray(PageContentRewriter r, TextFormat f, PageItem dest, int op, Object[] ops, CharStringBuilder buf) throws SQLException
	{
		// The listener first gets op for the array as a whole. Each string element is then
		// reported with its index negated, so the first element uses 0 and the third -2.
		if (f != null) {
			f.setPosition(dest, op);
		}
		for (int i = 0; i < ops.length; ++i) {
			if (ops[i] instanceof byte[]) {
				showText(r, f, dest, -i, (byte[]) ops[i], buf);
			} else if (ops[i] instanceof Number) {
				// Numbers are in thousandths of text space, so -250 applies a kerning of -0.25.
				r.getTextState().applyKerning(((Number) ops[i]).floatValue() / 1000f);
			} else {
				throw DriverRegistry.newSqlException("TJ array contains invalid " +ops[i], 139264);
			}
		}
	}

	private static void showText(PageContentRewriter r, TextFormat f, PageItem dest, int op, byte[] original, CharStringBuilder text) throws SQLException
	{
		// A string of no bytes (the "()" a deleted line leaves) shows nothing, so it makes no row.
		if (f != null && original.length > 0) {
			f.setPosition(dest, op);

			// The text matrix is read before and after gs.showText, and the two translations are
			// taken as the string's start and end points.
			final TextState gs = r.getTextState();
			final AffineTransform tmp = gs.getTextMatrix();
			double originalX = tmp.getTranslateX();
			double originalY = tmp.getTranslateY();

			gs.showText(dest, original);

			final PdfFont ft = gs.getFont();

			// measureSpacing is computed after the string is shown, so it reflects the text state
			// at the end of the string.
			final float measure = TextFormat.measureSpacing(ft, gs);
			double baseX2 = tmp.getTranslateX();
			double baseY2 = tmp.getTranslateY();
			// Extend the start and end points by the font's advance and height,
			// depending on the rotation of the text matrix.
			switch (TextState.getRotationDegrees(tmp)) {
			// Start and end are widened across the baseline by the font's descent and height,
			// scaled by the font size and the matrix scale; the rotation of the text matrix
			// decides which axis and which direction.
			case 90:
				originalX += (ft.getDescent() / 1000f * gs.getFontSize() * (float) tmp.getScaleX());
				baseX2 += ((ft.getHeight() + ft.getDescent()) / 1000f * gs.getFontSize() * (float) tmp.getScaleX());
				break;
			case 180:
				originalY -= (ft.getDescent() / 1000f * gs.getFontSize() * (float) tmp.getScaleY());
				baseY2 -= ((ft.getHeight() + ft.getDescent()) / 1000f * gs.getFontSize() * (float) tmp.getScaleY());
				break;
			case 270:
				originalX -= ((ft.getHeight() + ft.getDescent()) / 1000f * gs.getFontSize() * (float) tmp.getScaleX());
				baseX2 -= (ft.getDescent() / 1000f * gs.getFontSize() * (float) tmp.getScaleX());
				break;
			// In the upright case, with descent -200, height 900, size 10 and scale 1, the start y
			// rises by 7 and the end y falls by 2, so a string at y 500 gives a box 9 units high,
			// from 498 to 507.
			default:
				originalY += ((ft.getHeight() + ft.getDescent()) / 1000f * gs.getFontSize() * (float) tmp.getScaleY());
				baseY2 += (ft.getDescent() / 1000f * gs.getFontSize() * (float) tmp.getScaleY());
				break;
			}

			// The decoded characters replace the builder's previous contents.
			text.setLength(0);
			ft.appendEncodedChars(text, original);

			// Both corners are mapped through the current transformation matrix, so the Char is
			// not reported in text space.
			if (r.getCurrentState().transform != null) {
				final Point2D.Double d = new Point2D.Double(originalX, originalY);

				r.getCurrentState().transform.transform(d, d);
				originalX = d.x;
				originalY = d.y;

				d.x = baseX2;
				d.y = baseY2;
				r.getCurrentState().transform.transform(d, d);
				baseX2 = d.x;
				baseY2 = d.y;
			}

			// x is the start, y is the end corner's y, and width and height are absolute
			// differences rounded by round3; text made only of white space or NUL is passed as an
			// empty string.
			f.addChar((PageImage) dest, op, new Char(
				PdfSyntax.round3(originalX),
				PdfSyntax.round3(baseY2),
				PdfSyntax.round3(Math.abs(baseX2 - originalX)),
				PdfSyntax.round3(Math.abs(baseY2 - originalY)),
				PdfSyntax.round3(measure),
				isWhitespaceOnly(text) ? "" : text.toString(),
				ft,
				gs.getFontSize()));
		} else {
			// With no listener, or for an empty string, the text is still shown, so the text state
			// is updated as it would be otherwise.
			r.getTextState().showText(dest, original);
		}
	}

	/**
	 * Also returns true for an empty builder, so an empty decode yields "" as well.
	 */
	private static boolean isWhitespaceOnly(CharStringBuilder s)
	{
		int i;

		i = 0;
		while (i < s.getCount()) {
			switch (s.charAt(i)) {
			case 0x0000:
			case 0x0020:
			case 0x0009:
			case 0x000C:
			case 0x000D:
			case 0x000A:
				++i;
				continue;
			default:
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds a closed rectangle path from two corners, starting and ending at (x2, y2), and queues
	 * it with a one-element int array as a single render command.
	 */
	private static void appendRect(PageItem dest, double x1, double y1, double x2, double y2) throws SQLException
	{
		final GeneralPath pth;

		pth = new GeneralPath();
		pth.moveTo(x2, y2);
		pth.lineTo(x1, y2);
		pth.lineTo(x1, y1);
		pth.lineTo(x2, y1);
		pth.lineTo(x2, y2);
		dest.enqueue(new RenderCommand(31, new Object[] {pth, new int[] {8}}));
	}
	
	protected static void placeholder(ObjectList s, ObjectStack t, BinaryStream str, Object o, ByteSerialBuffer buf) throws Exception
	{
	}

	/**
	 * Set the text listener to which notifications of text drawing should be sent.
	 * 
	 * @param listener the text listener, or null if no text notifications are to be sent.
	 * 
	 * @see TextFormat#addChar(PageImage, int, Char)
	 */
	public void setListener(TextFormat listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Draw a form XObject or an annotation appearance stream on the given layer. The rendered
	 * commands are cached in the stream.
	 * 
	 * @param parentLayer
	 * 		the page canvas layer
	 * @param formXObject
	 * 		the form XObject or annotation appearance stream
	 * @param bounds
	 * 		the boundary rectangle of the owner annotation, or null
	 * @throws SQLException
	 */
	private void drawForm(PageItem parentLayer, PdfStream formXObject, Rectangle2D.Float bounds) throws SQLException
	{
		PageItem form;

		// The stream's cache holds the rendered layer, so each form or appearance stream is
		// interpreted once and its commands are replayed on later uses.
		form = (PageItem) formXObject.getCache();
		if (form == null) {
			final AffineTransform tmp;
			final Rectangle2D.Float formBBox;
			
			// The form Matrix is applied first. With bounds, the BBox is then scaled to the
			// annotation Rect and moved to its origin: a 100 by 50 BBox placed into a Rect at (10,
			// 20) sized 200 by 100 is scaled by 2 in both axes and shifted by (10, 20).
			tmp = PdfSyntax.toAffineTransform(formXObject.getArray("Matrix"));
			formBBox = RectangleUtil.fromPdfArray(formXObject.getRequiredArray("BBox"));
			if (bounds != null) {
				tmp.preConcatenate(AffineTransform.getScaleInstance(bounds.width / formBBox.width, bounds.height / formBBox.height));
				tmp.preConcatenate(AffineTransform.getTranslateInstance(bounds.x, bounds.y));
			}
	
			// The nested renderer draws into its own layer, with the form's resources layered over
			// the current ones and the same PageState.
			form = new PageItem(formBBox, 0);
			form.transform(tmp);
	
			final ContentStreamRenderer renderer = new ContentStreamRenderer(
				form,
				formXObject.getDecoded(),
				new ResourceDictionary(formXObject, this.graphicsState.getResources().getResources()),
				this.resources);
			renderer.start(true);
			
			// The layer is cached once start(true) returns, and its commands are replayed below.
			formXObject.setCache(form);
		}

		// The replay is wrapped in save and restore, so the form's state changes do not leak into
		// the parent.
		parentLayer.save();
		RenderCommand.submit(parentLayer, null, form.getCommands());
		parentLayer.restore();
	}

	/**
	 * Draws a link border only when it has both a nonzero width and a color.
	 */
	private static void drawBorderStyle(PageContentRewriter r, PageItem dest, LinkAnnotation ln) throws SQLException
	{
		final Border b;

		b = new Border(ln, ln.getBorderStyle());
		if (b.width != 0 && b.color.length != 0) {
			dest.save();
			
			drawSquareAnnotation(r, dest, b);

			{
				final Rectangle2D.Float rect = ln.getRect();
				final GeneralPath path;
				final int x1;
				final int y1;
				final int x2;
				final int y2;
				
				path = new GeneralPath();
				// The Rect corners are truncated to whole units. With underline, only the bottom
				// edge is drawn; otherwise the outline is closed back to the first corner.
				x1 = (int) rect.x;
				y1 = (int) rect.y;
				x2 = (int) (rect.x + rect.width);
				y2 = (int) (rect.y + rect.height);
					
				path.moveTo(x1, y1);
				path.lineTo(x2, y1);
				if (b.underline == false) {
					path.lineTo(x2, y2);
					path.lineTo(x1, y2);
					path.lineTo(x1, y1);
				}
			
				// Flag 1 is the stroke bit that S also uses.
				dest.clip(path, 1);
			}
			
			dest.restore();
		}
	}

	private static void drawSquareAnnotation(PageContentRewriter r, PageItem dest, Border b) throws SQLException
	{
		ColorSpaceConverter cs;
		
		// The color space comes from the border's component count, becomes the stroke space, and
		// its color is set; then the width, two zero-valued settings and the dash pattern with
		// phase 0 are queued.
		cs = ColorSpaces.createColorSpace(b.colorComponents, null, r.getResources());
		
		r.setStrokePaint(cs);
		dest.stroke(cs.toColor(b.color));
		
		dest.enqueue(new RenderCommand(21, b.width));
		dest.enqueue(new RenderCommand(22, 0));
		dest.enqueue(new RenderCommand(23, 0));
		dest.enqueue(new RenderCommand(25, new float[][] { b.dashPattern, new float[] { 0 } }));
	}

	private static void drawInkAnnotation(PageContentRewriter r, PageItem dest, MarkupAnnotation markup) throws SQLException
	{
		final PdfArray inkList;
		
		// Without an InkList, nothing is drawn.
		if ((inkList = markup.getDictionary().getArray("InkList")) == null) {
			return;
		}
		
		final Border b;

		b = new Border(markup, markup.getBorderStyle());
		// As with a link border, ink is drawn only when there is a nonzero width and a color.
		if (b.width != 0 && b.color.length != 0) {
			dest.save();
			drawSquareAnnotation(r, dest, b);

			for (int pathCount = 0; pathCount < inkList.size(); ++pathCount) {
				final PdfObject ink;
				final PdfArray ink_;
				final int coordCount;

				// 119: array object
				if ((ink = inkList.get(pathCount)).getType() != PdfObject.TYPE_ARRAY) {
					continue;
				}
				ink_ = PdfObjects.requireArray(ink);
				// Coordinates come in x y pairs, and an odd trailing value is ignored.
				coordCount = ink_.size() / 2;

				final GeneralPath path;
				
				path = new GeneralPath();
				for (int i = 0; i < coordCount; ++i) {
					final PdfObject x;
					final float x_;
					final PdfObject y;
					final float y_;
					
					// 118: number object
					if ((x = ink_.get(i * 2)).getType() != PdfObject.TYPE_NUMBER) {
						continue;
					}
					if ((y = ink_.get(i * 2 + 1)).getType() != PdfObject.TYPE_NUMBER) {
						continue;
					}
					
					x_ = PdfObjects.requireNumber(x).getFloat();
					y_ = PdfObjects.requireNumber(y).getFloat();
					
					// The first pair starts the path, and later pairs extend it with straight
					// segments.
					if (i == 0) {
						path.moveTo(x_, y_);
					} else {
						path.lineTo(x_, y_);
					}
				}
				
				// Each ink path is stroked on its own.
				dest.clip(path, 1);
			}

			dest.restore();
		}
	}
}
