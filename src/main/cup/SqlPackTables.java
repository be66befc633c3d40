import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.Deflater;

/**
 * Build step of src/main/cup/sql-tables.sh (not part of the program): takes the tables of the
 * CUP-generated parser class SqlTables and its symbol class SqlSym, and writes them into
 * SelectParser (production, action and reduce tables, in the packed form that
 * ByteUtil.readShortArraysFromString reads: a 4-byte array count, per array a 4-byte length and
 * 2-byte big-endian values, deflated, one ISO-8859-1 char a byte) and into SqlLexer (the
 * terminal ids). CUP numbers the declared non terminals from 0 and $START last; SqlReducer
 * numbers $START 0 and the declared ones from 1, so the non terminals are renumbered.
 *
 * Usage: java SqlPackTables SelectParser.java SqlLexer.java
 */
public class SqlPackTables {

	public static void main(String[] args) throws Exception {
		Class<?> tables = Class.forName("SqlTables");
		Object parser = tables.getDeclaredConstructor().newInstance();
		short[][] productions = (short[][]) tables.getMethod("production_table").invoke(parser);
		short[][] actions = (short[][]) tables.getMethod("action_table").invoke(parser);
		short[][] reduces = (short[][]) tables.getMethod("reduce_table").invoke(parser);

		// $START is the left-hand side of production 0.
		int start = productions[0][0];
		for (short[] row : productions) {
			row[0] = renumber(row[0], start);
		}
		for (short[] row : reduces) {
			for (int i = 0; i + 1 < row.length; i += 2) {
				if (row[i] >= 0) {
					row[i] = renumber(row[i], start);
				}
			}
		}

		Path selectParser = Paths.get(args[0]);
		String text = new String(Files.readAllBytes(selectParser), StandardCharsets.UTF_8);
		text = replaceTable(text, "forTable", productions);
		text = replaceTable(text, "intTable", actions);
		text = replaceTable(text, "hTable", reduces);
		Files.write(selectParser, text.getBytes(StandardCharsets.UTF_8));

		Path lexer = Paths.get(args[1]);
		text = new String(Files.readAllBytes(lexer), StandardCharsets.UTF_8);
		String[] names = new String[actions[0].length];
		for (Field field : Class.forName("SqlSym").getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
				int id = field.getInt(null);
				if (id >= names.length) {
					names = java.util.Arrays.copyOf(names, id + 1);
				}
				names[id] = field.getName();
			}
		}
		StringBuilder symbols = new StringBuilder();
		for (int id = 0; id < names.length; id++) {
			if (names[id] != null) {
				symbols.append("\tstatic final int ").append(names[id]).append(" = ").append(id).append(";\n");
			}
		}
		int begin = text.indexOf('\n', text.indexOf("// BEGIN GENERATED SYMBOLS")) + 1;
		int end = text.lastIndexOf('\n', text.indexOf("// END GENERATED SYMBOLS")) + 1;
		text = text.substring(0, begin) + symbols + text.substring(end);
		Files.write(lexer, text.getBytes(StandardCharsets.UTF_8));
		System.out.println(productions.length + " productions, " + actions.length + " states");
	}

	private static short renumber(int symbol, int start) {
		return (short) (symbol == start ? 0 : symbol + 1);
	}

	private static String replaceTable(String text, String name, short[][] table) throws IOException {
		String head = name + " = ByteUtil.readShortArraysFromString(";
		int begin = text.indexOf(head);
		if (begin < 0) {
			throw new IllegalStateException(name + " not found");
		}
		begin += head.length();
		// Skips the old string literals (and the + between them) up to the closing parenthesis.
		int end = begin;
		boolean inString = false;
		while (inString || text.charAt(end) != ')') {
			char c = text.charAt(end++);
			if (inString && c == '\\') {
				end++;
			} else if (c == '"') {
				inString = !inString;
			}
		}
		return text.substring(0, begin) + toLiteral(pack(table)) + text.substring(end);
	}

	private static byte[] pack(short[][] table) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(table.length);
		for (short[] row : table) {
			out.writeInt(row.length);
			for (short value : row) {
				out.writeShort(value);
			}
		}
		out.flush();
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		deflater.setInput(bytes.toByteArray());
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return packed.toByteArray();
	}

	/** A Java string literal of one char a byte, wrapped over several lines. */
	private static String toLiteral(byte[] data) {
		StringBuilder sb = new StringBuilder("\"");
		int column = 0;
		for (byte value : data) {
			int b = value & 0xff;
			String piece;
			if (b == '"' || b == '\\') {
				piece = "\\" + (char) b;
			} else if (b >= 0x20 && b < 0x7f) {
				piece = String.valueOf((char) b);
			} else {
				// Three octal digits always, so that a following digit never joins the escape.
				piece = String.format("\\%03o", b);
			}
			if (column + piece.length() > 100) {
				sb.append("\"\n\t\t\t+ \"");
				column = 0;
			}
			sb.append(piece);
			column += piece.length();
		}
		return sb.append('"').toString();
	}
}
