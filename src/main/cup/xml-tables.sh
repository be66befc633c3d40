#!/usr/bin/env bash
# Generates the parse tables of the XML, XPath or XQuery grammar with CUP and prints them packed
# for ByteUtil.readShortArraysFromString (production, action and reduce table, in that order):
#   src/main/cup/xml-tables.sh xml.cup     -> DocumentParser ruleTable, actionTable, gotoTable
#   src/main/cup/xml-tables.sh xpath.cup   -> XPathCompiler ruleTable, actionTable, gotoTable
#   src/main/cup/xml-tables.sh xquery.cup  -> XQueryUpdateRunner ruleTable, actionTable, gotoTable
# (the getters of those classes return the fields in the order given there.)
# CUP (com.github.vbmacher:java-cup 11b-20160615-3) comes from Maven Central; xquery.cup has one
# expected conflict (an occurrence indicator after a sequence type binds to it).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
grammar=$(cd "$(dirname "$1")" && pwd)/$(basename "$1")
jar=~/.m2/repository/com/github/vbmacher/java-cup/11b-20160615-3/java-cup-11b-20160615-3.jar
[ -f "$jar" ] || mvn -q dependency:get -Dartifact=com.github.vbmacher:java-cup:11b-20160615-3 >&2
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
cd "$tmp"
java -cp "$jar" java_cup.Main -expect 1 -parser GeneratedParser -symbols GeneratedSymbols < "$grammar" >&2
python3 "$here/pack_tables.py" GeneratedParser.java
