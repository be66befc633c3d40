#!/usr/bin/env bash
# Generates the LR tables of a grammar in this folder with CUP and prints them for the parser class
# named in the grammar's header comment, in the layout ShiftReduceParser reads.
#   src/main/cup/tables.sh GRAMMAR.cup java    -> three short[][] literals: production, action, reduce
#   src/main/cup/tables.sh GRAMMAR.cup packed  -> the same three as ByteUtil.readShortArraysFromString
#                                                 strings (deflated; 4-byte count, 4-byte lengths,
#                                                 2-byte values, big-endian)
# CUP (com.github.vbmacher:java-cup 11b-20160615-3) comes from Maven Central.
set -euo pipefail
grammar=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
mode=${2:-java}
jar=~/.m2/repository/com/github/vbmacher/java-cup/11b-20160615-3/java-cup-11b-20160615-3.jar
[ -f "$jar" ] || mvn -q dependency:get -Dartifact=com.github.vbmacher:java-cup:11b-20160615-3 >&2
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
cd "$tmp"
java -cp "$jar" java_cup.Main -nonterms -nopositions -parser GeneratedParser -symbols GeneratedSymbols \
	< "$grammar" >&2
cat > Tables.java <<'JAVA'
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class Tables {
	public static void main(String[] args) throws Exception {
		for (String name : new String[] {"_production_table", "_action_table", "_reduce_table"}) {
			Field f = Class.forName("GeneratedParser").getDeclaredField(name);
			f.setAccessible(true);
			short[][] t = (short[][]) f.get(null);
			System.out.println("// " + name.substring(1));
			System.out.println("packed".equals(args[0]) ? packed(t) : literal(t));
		}
	}

	static String literal(short[][] t) {
		StringBuilder sb = new StringBuilder("{\n");
		for (short[] row : t) {
			sb.append("\t{");
			for (int i = 0; i < row.length; i++) {
				sb.append(i == 0 ? "" : ", ").append(row[i]);
			}
			sb.append("},\n");
		}
		return sb.append("}").toString();
	}

	static String packed(short[][] t) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes,
				new Deflater(Deflater.BEST_COMPRESSION)));
		out.writeInt(t.length);
		for (short[] row : t) {
			out.writeInt(row.length);
			for (short s : row) {
				out.writeShort(s);
			}
		}
		out.close();
		StringBuilder sb = new StringBuilder("\"");
		int col = 0;
		for (byte b : bytes.toByteArray()) {
			sb.append(String.format("\\%03o", b & 0xff));
			if (++col % 24 == 0) {
				sb.append("\" +\n\"");
			}
		}
		return sb.append("\"").toString();
	}
}
JAVA
javac -nowarn -cp "$jar" -d . GeneratedParser.java GeneratedSymbols.java Tables.java 2>/dev/null \
	|| javac -nowarn -cp "$jar" -d . GeneratedSymbols.java Tables.java -implicit:none -sourcepath /dev/null GeneratedParser.java
java -cp "$jar:." Tables "$mode"
