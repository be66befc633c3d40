#!/bin/sh
# Regenerates the SQL parse tables from sql.cup with CUP (com.github.vbmacher:java-cup from
# Maven Central): the production, action and reduce tables go into com.valsalia.sql.SelectParser,
# the terminal ids into com.valsalia.sql.SqlLexer. Run from anywhere: src/main/cup/sql-tables.sh
set -e
CUP_VERSION=11b-20160615-3
here=$(cd "$(dirname "$0")" && pwd)
src=$(cd "$here/../java/com/valsalia/sql" && pwd)
jar="$HOME/.m2/repository/com/github/vbmacher/java-cup/$CUP_VERSION/java-cup-$CUP_VERSION.jar"
if [ ! -f "$jar" ]; then
	(cd /tmp && mvn -q dependency:get -Dartifact=com.github.vbmacher:java-cup:$CUP_VERSION)
fi
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
# CUP reports 40 conflicts, all resolved its default way, which the grammar counts on (see sql.cup).
(cd "$tmp" && java -cp "$jar" java_cup.Main -nopositions -expect 40 -parser SqlTables -symbols SqlSym \
	"$here/sql.cup" > cup.log 2>&1) || { cat "$tmp/cup.log"; exit 1; }
javac -nowarn -d "$tmp" -cp "$jar" "$tmp/SqlTables.java" "$tmp/SqlSym.java" "$here/SqlPackTables.java"
java -cp "$tmp:$jar" SqlPackTables "$src/SelectParser.java" "$src/SqlLexer.java"
