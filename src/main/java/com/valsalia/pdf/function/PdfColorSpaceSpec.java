package com.valsalia.pdf.function;

import com.valsalia.global.DriverRegistry;
import com.valsalia.pdf.graphics.ColorSpaceConverter;
import com.valsalia.pdf.objects.PdfArray;
import com.valsalia.pdf.objects.PdfDictionary;
import com.valsalia.pdf.objects.PdfObject;
import com.valsalia.pdf.objects.PdfObjects;
import com.valsalia.pdf.objects.PdfStream;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A PDF function (PDF 7.10): type 0 sampled, type 2 exponential interpolation, type 3 stitching
 * and type 4 PostScript calculator. Used as the tint transform of Separation and DeviceN spaces
 * and as the colour function of shadings; create binds it to the colour space its output is in.
 * Inputs are clipped to Domain and outputs to Range.
 */
public abstract class PdfColorSpaceSpec {

	protected float[] domain;
	protected float[] range;
	/** The colour space the outputs are components of (may be null). */
	protected ColorSpaceConverter colorSpace;

	/**
	 * Reads the function dictionary or stream; an array of functions is not a function here.
	 */
	public static PdfColorSpaceSpec create(PdfObject obj, ColorSpaceConverter colorSpace) throws SQLException {
		PdfDictionary dict = PdfObjects.requireDictionary(obj);
		PdfColorSpaceSpec f;
		int type = dict.getInt("FunctionType");
		switch (type) {
		case 0:
			f = new Sampled(PdfObjects.requireStream(dict));
			break;
		case 2:
			f = new Exponential(dict);
			break;
		case 3:
			f = new Stitching(dict, colorSpace);
			break;
		case 4:
			f = new Calculator(PdfObjects.requireStream(dict));
			break;
		default:
			throw DriverRegistry.newSqlException("Unknown function type " + type, 139264);
		}
		f.colorSpace = colorSpace;
		return f;
	}

	protected PdfColorSpaceSpec(PdfDictionary dict) throws SQLException {
		PdfArray d = dict.getArray("Domain");
		domain = d == null ? new float[] { 0, 1 } : d.getFloatArray();
		PdfArray r = dict.getArray("Range");
		range = r == null ? null : r.getFloatArray();
	}

	public ColorSpaceConverter getColorSpace() {
		return colorSpace;
	}

	public int getInputCount() {
		return domain.length / 2;
	}

	/**
	 * Evaluates the function at x (one value a Domain pair).
	 */
	public float[] evaluate(float[] x) throws SQLException {
		int m = getInputCount();
		float[] in = new float[m];
		for (int i = 0; i < m; i++) {
			in[i] = clip(i < x.length ? x[i] : 0, domain[2 * i], domain[2 * i + 1]);
		}
		float[] out = compute(in);
		if (range != null) {
			for (int j = 0; j < out.length && 2 * j + 1 < range.length; j++) {
				out[j] = clip(out[j], range[2 * j], range[2 * j + 1]);
			}
		}
		return out;
	}

	/**
	 * Evaluates at in[inOff...] and writes the outputs into out from outOff on, as far as out
	 * reaches; for paint contexts, which cannot throw: a failing evaluation leaves out as it was.
	 */
	public void evaluateInto(float[] in, int inOff, float[] out, int outOff) {
		float[] x = new float[getInputCount()];
		System.arraycopy(in, inOff, x, 0, Math.min(x.length, in.length - inOff));
		try {
			float[] y = evaluate(x);
			System.arraycopy(y, 0, out, outOff, Math.min(y.length, out.length - outOff));
		}
		catch (SQLException e) {
			// keep the previous colour
		}
	}

	protected abstract float[] compute(float[] x) throws SQLException;

	static float clip(float v, float min, float max) {
		return v < min ? min : (v > max ? max : v);
	}

	static float interpolate(float x, float xmin, float xmax, float ymin, float ymax) {
		if (xmax == xmin) {
			return ymin;
		}
		return ymin + (x - xmin) * (ymax - ymin) / (xmax - xmin);
	}

	/** Type 0: a table of samples, multilinear interpolation between them. */
	static class Sampled extends PdfColorSpaceSpec {
		private int[] size;
		private float[] encode;
		private float[] decode;
		private int bps;
		private int outputs;
		private int[] samples;

		Sampled(PdfStream stream) throws SQLException {
			super(stream);
			if (range == null) {
				throw DriverRegistry.newSqlException("Sampled function without Range", 139264);
			}
			int m = getInputCount();
			outputs = range.length / 2;
			PdfArray s = stream.getRequiredArray("Size");
			size = new int[m];
			for (int i = 0; i < m; i++) {
				size[i] = s.getInt(i);
			}
			bps = stream.getInt("BitsPerSample");
			PdfArray e = stream.getArray("Encode");
			if (e != null) {
				encode = e.getFloatArray();
			}
			else {
				encode = new float[2 * m];
				for (int i = 0; i < m; i++) {
					encode[2 * i + 1] = size[i] - 1;
				}
			}
			PdfArray dc = stream.getArray("Decode");
			decode = dc == null ? range : dc.getFloatArray();
			int count = outputs;
			for (int i = 0; i < m; i++) {
				count *= size[i];
			}
			byte[] data = stream.getDecodedBytes();
			samples = new int[count];
			long bitPos = 0;
			for (int i = 0; i < count; i++, bitPos += bps) {
				samples[i] = readBits(data, bitPos, bps);
			}
		}

		private static int readBits(byte[] data, long bitPos, int bits) {
			long v = 0;
			for (int b = 0; b < bits; b++) {
				long p = bitPos + b;
				int index = (int) (p >> 3);
				int bit = index < data.length ? (data[index] >> (7 - (int) (p & 7))) & 1 : 0;
				v = (v << 1) | bit;
			}
			return (int) v;
		}

		@Override
		protected float[] compute(float[] x) {
			int m = x.length;
			float[] e = new float[m];
			int[] lo = new int[m];
			float[] frac = new float[m];
			for (int i = 0; i < m; i++) {
				e[i] = clip(interpolate(x[i], domain[2 * i], domain[2 * i + 1], encode[2 * i], encode[2 * i + 1]), 0, size[i] - 1);
				lo[i] = Math.min((int) Math.floor(e[i]), Math.max(size[i] - 2, 0));
				frac[i] = e[i] - lo[i];
			}
			float max = (float) (Math.pow(2, bps) - 1);
			float[] out = new float[outputs];
			// Sum over the 2^m corners of the cell around e, weighted by their distance.
			for (int corner = 0; corner < (1 << m); corner++) {
				float weight = 1;
				int index = 0;
				int stride = 1;
				for (int i = 0; i < m; i++) {
					int hi = (corner >> i) & 1;
					int pos = Math.min(lo[i] + hi, size[i] - 1);
					weight *= hi == 1 ? frac[i] : 1 - frac[i];
					index += pos * stride;
					stride *= size[i];
				}
				if (weight == 0) {
					continue;
				}
				for (int j = 0; j < outputs; j++) {
					out[j] += weight * samples[index * outputs + j];
				}
			}
			for (int j = 0; j < outputs; j++) {
				out[j] = interpolate(out[j], 0, max, decode[2 * j], decode[2 * j + 1]);
			}
			return out;
		}
	}

	/** Type 2: C0 + x^N * (C1 - C0). */
	static class Exponential extends PdfColorSpaceSpec {
		private float[] c0;
		private float[] c1;
		private float n;

		Exponential(PdfDictionary dict) throws SQLException {
			super(dict);
			PdfArray a = dict.getArray("C0");
			c0 = a == null ? new float[] { 0 } : a.getFloatArray();
			a = dict.getArray("C1");
			c1 = a == null ? new float[] { 1 } : a.getFloatArray();
			n = dict.getFloat("N");
		}

		@Override
		protected float[] compute(float[] x) {
			float[] out = new float[c0.length];
			double p = Math.pow(x[0], n);
			for (int j = 0; j < out.length; j++) {
				out[j] = (float) (c0[j] + p * (c1[j] - c0[j]));
			}
			return out;
		}
	}

	/** Type 3: one-input functions stitched over the subdomains split by Bounds. */
	static class Stitching extends PdfColorSpaceSpec {
		private PdfColorSpaceSpec[] functions;
		private float[] bounds;
		private float[] encode;

		Stitching(PdfDictionary dict, ColorSpaceConverter colorSpace) throws SQLException {
			super(dict);
			PdfArray fs = dict.getRequiredArray("Functions");
			functions = new PdfColorSpaceSpec[fs.size()];
			for (int i = 0; i < functions.length; i++) {
				functions[i] = create(fs.get(i).resolve(), colorSpace);
			}
			PdfArray b = dict.getArray("Bounds");
			bounds = b == null ? new float[0] : b.getFloatArray();
			encode = dict.getRequiredArray("Encode").getFloatArray();
		}

		@Override
		protected float[] compute(float[] x) throws SQLException {
			float v = x[0];
			int k = 0;
			while (k < bounds.length && v >= bounds[k]) {
				k++;
			}
			float lo = k == 0 ? domain[0] : bounds[k - 1];
			float hi = k == bounds.length ? domain[1] : bounds[k];
			float e = interpolate(v, lo, hi, encode[2 * k], encode[2 * k + 1]);
			return functions[k].evaluate(new float[] { e });
		}
	}

	/** Type 4: a PostScript calculator program, run on an operand stack. */
	static class Calculator extends PdfColorSpaceSpec {
		/** The program: Double for a number, Boolean, String for an operator, Object[] for a procedure. */
		private Object[] program;

		Calculator(PdfStream stream) throws SQLException {
			super(stream);
			if (range == null) {
				throw DriverRegistry.newSqlException("PostScript function without Range", 139264);
			}
			byte[] text = stream.getDecodedBytes();
			int[] pos = { 0 };
			while (pos[0] < text.length && text[pos[0]] != '{') {
				pos[0]++;
			}
			pos[0]++;
			program = parse(text, pos);
		}

		private static Object[] parse(byte[] text, int[] pos) throws SQLException {
			ArrayList items = new ArrayList();
			while (pos[0] < text.length) {
				int c = text[pos[0]] & 0xFF;
				if (c <= ' ') {
					pos[0]++;
				}
				else if (c == '{') {
					pos[0]++;
					items.add(parse(text, pos));
				}
				else if (c == '}') {
					pos[0]++;
					return items.toArray();
				}
				else {
					int start = pos[0];
					while (pos[0] < text.length && (text[pos[0]] & 0xFF) > ' ' && text[pos[0]] != '{' && text[pos[0]] != '}') {
						pos[0]++;
					}
					String token = new String(text, start, pos[0] - start, java.nio.charset.StandardCharsets.US_ASCII);
					if (token.equals("true") || token.equals("false")) {
						items.add(Boolean.valueOf(token));
					}
					else if (Character.isDigit(token.charAt(0)) || token.charAt(0) == '-' || token.charAt(0) == '+' || token.charAt(0) == '.') {
						try {
							items.add(Double.valueOf(token));
						}
						catch (NumberFormatException ex) {
							throw DriverRegistry.newSqlException("Bad number in PostScript function: " + token, 139264);
						}
					}
					else {
						items.add(token.intern());
					}
				}
			}
			return items.toArray();
		}

		@Override
		protected float[] compute(float[] x) throws SQLException {
			ArrayList stack = new ArrayList();
			for (int i = 0; i < x.length; i++) {
				stack.add(Double.valueOf(x[i]));
			}
			run(program, stack);
			int n = range.length / 2;
			float[] out = new float[n];
			int base = stack.size() - n;
			for (int j = 0; j < n; j++) {
				Object v = base + j >= 0 ? stack.get(base + j) : null;
				out[j] = v instanceof Number ? ((Number) v).floatValue() : 0;
			}
			return out;
		}

		private static double num(ArrayList stack) throws SQLException {
			Object v = pop(stack);
			if (!(v instanceof Number)) {
				throw DriverRegistry.newSqlException("PostScript function: number expected", 139264);
			}
			return ((Number) v).doubleValue();
		}

		private static Object pop(ArrayList stack) throws SQLException {
			if (stack.isEmpty()) {
				throw DriverRegistry.newSqlException("PostScript function: stack underflow", 139264);
			}
			return stack.remove(stack.size() - 1);
		}

		private static void run(Object[] proc, ArrayList stack) throws SQLException {
			for (int i = 0; i < proc.length; i++) {
				Object item = proc[i];
				if (!(item instanceof String)) {
					// A procedure is pushed only as the operand of if/ifelse, which follow it.
					stack.add(item);
					continue;
				}
				String op = (String) item;
				double a, b;
				Object o1, o2;
				switch (op) {
				case "add": b = num(stack); a = num(stack); stack.add(Double.valueOf(a + b)); break;
				case "sub": b = num(stack); a = num(stack); stack.add(Double.valueOf(a - b)); break;
				case "mul": b = num(stack); a = num(stack); stack.add(Double.valueOf(a * b)); break;
				case "div": b = num(stack); a = num(stack); stack.add(Double.valueOf(b == 0 ? 0 : a / b)); break;
				case "idiv": b = num(stack); a = num(stack); stack.add(Double.valueOf(b == 0 ? 0 : (double) ((long) a / (long) b))); break;
				case "mod": b = num(stack); a = num(stack); stack.add(Double.valueOf(b == 0 ? 0 : (double) ((long) a % (long) b))); break;
				case "neg": stack.add(Double.valueOf(-num(stack))); break;
				case "abs": stack.add(Double.valueOf(Math.abs(num(stack)))); break;
				case "ceiling": stack.add(Double.valueOf(Math.ceil(num(stack)))); break;
				case "floor": stack.add(Double.valueOf(Math.floor(num(stack)))); break;
				case "round": stack.add(Double.valueOf(Math.floor(num(stack) + 0.5))); break;
				case "truncate": a = num(stack); stack.add(Double.valueOf(a < 0 ? Math.ceil(a) : Math.floor(a))); break;
				case "sqrt": stack.add(Double.valueOf(Math.sqrt(num(stack)))); break;
				case "sin": stack.add(Double.valueOf(Math.sin(Math.toRadians(num(stack))))); break;
				case "cos": stack.add(Double.valueOf(Math.cos(Math.toRadians(num(stack))))); break;
				case "atan": {
					b = num(stack);
					a = num(stack);
					double deg = Math.toDegrees(Math.atan2(a, b));
					stack.add(Double.valueOf(deg < 0 ? deg + 360 : deg));
					break;
				}
				case "exp": b = num(stack); a = num(stack); stack.add(Double.valueOf(Math.pow(a, b))); break;
				case "ln": stack.add(Double.valueOf(Math.log(num(stack)))); break;
				case "log": stack.add(Double.valueOf(Math.log10(num(stack)))); break;
				case "cvi": a = num(stack); stack.add(Double.valueOf(a < 0 ? Math.ceil(a) : Math.floor(a))); break;
				case "cvr": stack.add(Double.valueOf(num(stack))); break;
				case "eq": o2 = pop(stack); o1 = pop(stack); stack.add(Boolean.valueOf(o1.equals(o2))); break;
				case "ne": o2 = pop(stack); o1 = pop(stack); stack.add(Boolean.valueOf(!o1.equals(o2))); break;
				case "gt": b = num(stack); a = num(stack); stack.add(Boolean.valueOf(a > b)); break;
				case "ge": b = num(stack); a = num(stack); stack.add(Boolean.valueOf(a >= b)); break;
				case "lt": b = num(stack); a = num(stack); stack.add(Boolean.valueOf(a < b)); break;
				case "le": b = num(stack); a = num(stack); stack.add(Boolean.valueOf(a <= b)); break;
				case "and":
				case "or":
				case "xor": {
					o2 = pop(stack);
					o1 = pop(stack);
					if (o1 instanceof Boolean && o2 instanceof Boolean) {
						boolean p = ((Boolean) o1).booleanValue(), q = ((Boolean) o2).booleanValue();
						stack.add(Boolean.valueOf(op == "and" ? p & q : op == "or" ? p | q : p ^ q));
					}
					else {
						long p = ((Number) o1).longValue(), q = ((Number) o2).longValue();
						stack.add(Double.valueOf(op == "and" ? p & q : op == "or" ? p | q : p ^ q));
					}
					break;
				}
				case "not": {
					o1 = pop(stack);
					stack.add(o1 instanceof Boolean ? (Object) Boolean.valueOf(!((Boolean) o1).booleanValue())
							: (Object) Double.valueOf(~((Number) o1).longValue()));
					break;
				}
				case "bitshift": {
					int s = (int) num(stack);
					long v = (long) num(stack);
					stack.add(Double.valueOf(s >= 0 ? v << s : v >> -s));
					break;
				}
				case "true": stack.add(Boolean.TRUE); break;
				case "false": stack.add(Boolean.FALSE); break;
				case "if": {
					Object[] p = (Object[]) pop(stack);
					if (((Boolean) pop(stack)).booleanValue()) {
						run(p, stack);
					}
					break;
				}
				case "ifelse": {
					Object[] p2 = (Object[]) pop(stack);
					Object[] p1 = (Object[]) pop(stack);
					run(((Boolean) pop(stack)).booleanValue() ? p1 : p2, stack);
					break;
				}
				case "pop": pop(stack); break;
				case "exch": o2 = pop(stack); o1 = pop(stack); stack.add(o2); stack.add(o1); break;
				case "dup": o1 = pop(stack); stack.add(o1); stack.add(o1); break;
				case "copy": {
					int n = (int) num(stack);
					int base = stack.size() - n;
					for (int k = 0; k < n; k++) {
						stack.add(stack.get(base + k));
					}
					break;
				}
				case "index": {
					int n = (int) num(stack);
					stack.add(stack.get(stack.size() - 1 - n));
					break;
				}
				case "roll": {
					int j = (int) num(stack);
					int n = (int) num(stack);
					if (n > 0) {
						int base = stack.size() - n;
						Object[] part = new Object[n];
						for (int k = 0; k < n; k++) {
							part[((k + j) % n + n) % n] = stack.get(base + k);
						}
						for (int k = 0; k < n; k++) {
							stack.set(base + k, part[k]);
						}
					}
					break;
				}
				default:
					throw DriverRegistry.newSqlException("Unknown PostScript function operator " + op, 139264);
				}
			}
		}
	}
}
