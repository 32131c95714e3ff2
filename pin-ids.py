#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource that src/main/res defines to the id
that the first commit's R class (com.telvonix.mylist.R) gives it, so those R classes stay valid.
Ids that only appear as @+id/x in layouts and menus are declared here too, since aapt pins only
declared resources. The build runs it before aapt."""
import os, re, glob

RES = "src/main/res"
R_JAVA = "src/main/java/com/telvonix/mylist/R.java"
OUT = os.path.join(RES, "values", "public.xml")

ids = {}
kind = None
for line in open(R_JAVA):
	m = re.match(r"\s*public static final class (\w+)", line)
	if m:
		kind = m.group(1)
	m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-fA-F]+|-?\d+);", line)
	if m and kind != "styleable":
		ids[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
new_ids = set()
for folder in os.listdir(RES):
	kind = folder.split("-")[0]
	for path in glob.glob(os.path.join(RES, folder, "*")):
		name = os.path.basename(path).split(".")[0]
		if kind != "values":
			defined.add((kind, name))
			if path.endswith(".xml"):
				new_ids.update(re.findall(r'"@\+id/(\w+)"', open(path).read()))
			continue
		if path == OUT:
			continue
		text = open(path).read()
		for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|bool|integer|item|declare-styleable)\b[^>]*?\bname="([\w.:]+)"', text):
			if tag == "item":
				m = re.search(r'<item\b[^>]*type="(\w+)"[^>]*name="%s"|<item\b[^>]*name="%s"[^>]*type="(\w+)"' % (re.escape(name), re.escape(name)), text)
				if not m:
					continue
				tag = m.group(1) or m.group(2)
			elif tag.endswith("array"):
				tag = "array"
			elif tag == "declare-styleable" or name.startswith("android:"):
				continue
			defined.add((tag, name.replace(".", "_")))

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Written by pin-ids.py; do not edit. -->", "<resources>"]
for name in sorted(new_ids):
	if ("id", name) in ids:
		lines.append('\t<item type="id" name="%s"/>' % name)
		defined.add(("id", name))
for kind, name in sorted(defined):
	if (kind, name) in ids:
		lines.append('\t<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
lines.append("</resources>")
text = "\n".join(lines) + "\n"
if not os.path.exists(OUT) or open(OUT).read() != text:
	tmp = OUT + ".%d" % os.getpid()
	open(tmp, "w").write(text)
	os.replace(tmp, OUT)
