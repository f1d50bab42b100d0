#!/usr/bin/env python3
"""Builds the raw seed databases (R.raw.*) from SQL text: schema.sql (tables and shared rows), then <name>.sql, into <out>/<name>.db."""
import os, sqlite3, sys

src, out = sys.argv[1], sys.argv[2]
os.makedirs(out, exist_ok=True)
schema = open(os.path.join(src, "schema.sql"), encoding="utf-8").read()
for f in sorted(os.listdir(src)):
    if not f.endswith(".sql") or f == "schema.sql":
        continue
    target = os.path.join(out, f[:-4] + ".db")
    if os.path.exists(target):
        os.remove(target)
    db = sqlite3.connect(target)
    db.executescript(schema)
    db.executescript(open(os.path.join(src, f), encoding="utf-8").read())
    db.commit()
    db.close()
