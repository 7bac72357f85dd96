#!/usr/bin/env python3
"""Writes values/ids.xml and values/public.xml for aapt into OUT, so that every resource under
src/main/res carries the number that its id class (ViewIds, StringResourceIds, ...) gives it.

Usage: public_xml.py PROJECT_DIR OUT_DIR
"""
import os, re, sys
from xml.etree import ElementTree

root, out = sys.argv[1], sys.argv[2]
java = os.path.join(root, "src/main/java/com/peltadex/android/horizoncalllibrary")
res = os.path.join(root, "src/main/res")
CLASSES = {"ViewIds": "id", "LayoutResources": "layout", "StringResourceIds": "string",
           "DrawableIds": "drawable", "ColourResources": "color", "PreferenceResources": "bool",
           "IntegerResources": "integer", "DimenResources": "dimen", "RawResources": "raw",
           "AnimRes": "anim", "AnimationResources": "animator"}
FIELD = re.compile(r"public\s+static\s+final\s+int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;")
VALUE_TAGS = {"string": "string", "bool": "bool", "color": "color", "integer": "integer",
              "dimen": "dimen", "string-array": "array", "integer-array": "array", "array": "array",
              "style": "style", "plurals": "plurals", "attr": "attr", "declare-styleable": None}

ids = {}
for cls, kind in CLASSES.items():
    with open(os.path.join(java, cls + ".java"), encoding="utf-8") as f:
        for name, value in FIELD.findall(f.read()):
            ids.setdefault(kind, {})[name] = int(value, 0)

present = {"id": set(ids["id"])}
for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind != "values":
            present.setdefault(kind, set()).add(name.split(".")[0])
            continue
        for element in ElementTree.parse(path).getroot():
            tag = element.get("type") if element.tag == "item" else VALUE_TAGS.get(element.tag)
            if tag and tag != "id":
                present.setdefault(tag, set()).add(element.get("name"))

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for name in sorted(ids["id"]):
        f.write(f'  <item type="id" name="{name}"/>\n')
    f.write("</resources>\n")
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, names in sorted(ids.items()):
        for name, value in sorted(names.items(), key=lambda item: item[1]):
            if name in present.get(kind, ()):
                f.write(f'  <public type="{kind}" name="{name}" id="0x{value:08x}"/>\n')
    f.write("</resources>\n")
