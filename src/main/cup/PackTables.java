import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.zip.Deflater;

/**
 * Packs the tables of a parser that CUP generated into the string form that
 * com.valsalia.global.ByteUtil.readShortArraysFromString reads: a deflated stream of a 4-byte
 * array count, then per array a 4-byte length and its 2-byte values, all big-endian, one char per
 * byte. CUP numbers its own $START last; nonterminals are renumbered so that $START is 0 and the
 * declared ones count from 1, as the action classes number them.
 *
 * Usage: java -cp java-cup.jar:. PackTables ParserClass  (prints the production, action and
 * reduce (goto) tables as Java string literals, in that order)
 */
public class PackTables {
	public static void main(String[] args) throws Exception {
		Class<?> c = Class.forName(args[0]);
		Object parser = c.getConstructor().newInstance();
		short[][] prod = (short[][]) call(c, parser, "production_table");
		short[][] action = (short[][]) call(c, parser, "action_table");
		short[][] reduce = (short[][]) call(c, parser, "reduce_table");
		int start = 0;
		for (short[] p : prod) {
			start = Math.max(start, p[0]);
		}
		// the largest nonterminal index is $START
		for (short[] p : prod) {
			p[0] = renumber(p[0], start);
		}
		for (short[] row : reduce) {
			for (int i = 0; i + 1 < row.length; i += 2) {
				if (row[i] >= 0) {
					row[i] = renumber(row[i], start);
				}
			}
		}
		System.out.println("// production table");
		System.out.println(literal(pack(prod)));
		System.out.println("// action table");
		System.out.println(literal(pack(action)));
		System.out.println("// reduce (goto) table");
		System.out.println(literal(pack(reduce)));
	}

	static short renumber(short nt, int start) {
		return (short) (nt == start ? 0 : nt + 1);
	}

	static Object call(Class<?> c, Object o, String name) throws Exception {
		Method m = c.getMethod(name);
		return m.invoke(o);
	}

	static byte[] pack(short[][] t) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(t.length);
		for (short[] row : t) {
			out.writeInt(row.length);
			for (short s : row) {
				out.writeShort(s);
			}
		}
		out.flush();
		Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
		d.setInput(bytes.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		return z.toByteArray();
	}

	static String literal(byte[] b) {
		StringBuilder sb = new StringBuilder("\"");
		int col = 0;
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xff;
			String s;
			if (v == '"' || v == '\\') {
				s = "\\" + (char) v;
			} else if (v >= 32 && v < 127) {
				s = String.valueOf((char) v);
			} else {
				s = String.format("\\%03o", v);
			}
			sb.append(s);
			col += s.length();
			if (col >= 90 && i + 1 < b.length) {
				sb.append("\" +\n\"");
				col = 0;
			}
		}
		return sb.append('"').toString();
	}
}
