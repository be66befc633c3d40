#!/usr/bin/env python3
"""Packs the tables of a parser that CUP generated into the string literals that
com.valsalia.global.ByteUtil.readShortArraysFromString reads.

Usage: pack_tables.py GeneratedParser.java > tables.txt

Reads CUP's _production_table, _action_table and _reduce_table (its unpackFromStrings form:
per array a 32-bit length in two chars, then each value plus 2), renumbers the nonterminals so
that $START (CUP numbers it last) is 0 and the declared ones count from 1, as the action
classes number them, and prints the three tables, each as a deflated stream of a 4-byte array
count, then per array a 4-byte length and its 2-byte values (big-endian), one char per byte.
"""
import re, struct, sys, zlib


def java_string(lit):
    out, i = [], 0
    while i < len(lit):
        c = lit[i]
        if c != '\\':
            out.append(c); i += 1; continue
        n = lit[i + 1]
        if n == 'u':
            out.append(chr(int(lit[i + 2:i + 6], 16))); i += 6
        elif n in '01234567':
            j = i + 1
            while j < len(lit) and j < i + 4 and lit[j] in '01234567':
                j += 1
            out.append(chr(int(lit[i + 1:j], 8))); i = j
        else:
            out.append({'n': '\n', 't': '\t', 'r': '\r', 'b': '\b', 'f': '\f'}.get(n, n)); i += 2
    return ''.join(out)


def table(src, name):
    m = re.search(name + r'\s*(?:\[\]\[\])?\s*=\s*unpackFromStrings\(new String\[\] \{(.*?)\}\);', src, re.S)
    s = ''.join(java_string(x) for x in re.findall(r'"((?:[^"\\]|\\.)*)"', m.group(1)))
    n = 0
    rows = []
    size1 = (ord(s[n]) << 16) | ord(s[n + 1]); n += 2
    for _ in range(size1):
        size2 = (ord(s[n]) << 16) | ord(s[n + 1]); n += 2
        rows.append([((ord(s[n + k]) - 2 + 0x8000) & 0xFFFF) - 0x8000 for k in range(size2)]); n += size2
    return rows


def pack(rows):
    data = struct.pack('>i', len(rows))
    for r in rows:
        data += struct.pack('>i', len(r)) + b''.join(struct.pack('>h', v) for v in r)
    return zlib.compress(data, 9)


def literal(b):
    parts, line = [], ''
    for v in b:
        if v in (34, 92):
            t = '\\' + chr(v)
        elif 32 <= v < 127:
            t = chr(v)
        else:
            t = '\\%03o' % v
        line += t
        if len(line) >= 90:
            parts.append(line); line = ''
    if line:
        parts.append(line)
    return '"' + '" +\n"'.join(parts) + '"'


src = open(sys.argv[1], encoding='utf-8').read()
prod = table(src, '_production_table')
action = table(src, '_action_table')
reduce_ = table(src, '_reduce_table')
start = max(p[0] for p in prod)
renum = lambda nt: 0 if nt == start else nt + 1
for p in prod:
    p[0] = renum(p[0])
for r in reduce_:
    for i in range(0, len(r) - 1, 2):
        if r[i] >= 0:
            r[i] = renum(r[i])
for name, t in (('production table', prod), ('action table', action), ('reduce (goto) table', reduce_)):
    print('// ' + name)
    print(literal(pack(t)))
