#!/usr/bin/env bash
# Generates the LR tables of a grammar in this folder with CUP and prints them, as three short[][]
# literals (production, action, reduce), for the parser class named in the grammar's header comment,
# in the layout ShiftReduceParser reads:  src/main/cup/tables.sh GRAMMAR.cup
# (xml-tables.sh prints packed tables for ByteUtil.readShortArraysFromString.)
# CUP (com.github.vbmacher:java-cup 11b-20160615-3) comes from Maven Central.
set -euo pipefail
grammar=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
jar=~/.m2/repository/com/github/vbmacher/java-cup/11b-20160615-3/java-cup-11b-20160615-3.jar
[ -f "$jar" ] || mvn -q dependency:get -Dartifact=com.github.vbmacher:java-cup:11b-20160615-3 >&2
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
cd "$tmp"
java -cp "$jar" java_cup.Main -nonterms -nopositions -parser GeneratedParser -symbols GeneratedSymbols \
	< "$grammar" >&2
cat > Tables.java <<'JAVA'
import java.lang.reflect.Field;

public class Tables {
	public static void main(String[] args) throws Exception {
		for (String name : new String[] {"_production_table", "_action_table", "_reduce_table"}) {
			Field f = Class.forName("GeneratedParser").getDeclaredField(name);
			f.setAccessible(true);
			short[][] t = (short[][]) f.get(null);
			System.out.println("// " + name.substring(1));
			System.out.println(literal(t));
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
}
JAVA
javac -nowarn -cp "$jar" -d . GeneratedParser.java GeneratedSymbols.java Tables.java
java -cp "$jar:." Tables
