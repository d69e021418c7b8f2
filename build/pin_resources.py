#!/usr/bin/env python3
"""Copies src/main/res to <build dir>/res and pins every resource that R.java names to R.java's id.

aapt takes the ids from res/values/public.xml; R.java stays the one the code compiles against.
Usage: pin_resources.py <build dir>   (run from the project root)
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
src = os.path.join(root, 'src/main/res')
out = os.path.join(os.path.abspath(sys.argv[1]), 'res')
r_java = open(os.path.join(root, 'src/main/java/cn/garvitix/wanxue/R.java'), encoding='utf-8').read()

# R.java: type -> {name: id}
r_ids = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    if block.group(1) == 'styleable':
        continue
    r_ids[block.group(1)] = dict(re.findall(r'int (\w+)=(0x[0-9a-f]+);', block.group(2)))

VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'bool': 'bool', 'integer': 'integer', 'string-array': 'array', 'integer-array': 'array',
               'array': 'array', 'plurals': 'plurals', 'drawable': 'drawable'}
defined = set()      # (type, resource name)
declared_ids = set()

shutil.rmtree(out, ignore_errors=True)
if os.path.isdir(src):
    shutil.copytree(src, out)
else:
    os.makedirs(out)
for folder in sorted(os.listdir(out)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(out, folder))):
        path = os.path.join(out, folder, name)
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
        if not name.endswith('.xml'):
            continue
        text = open(path, encoding='utf-8').read()
        for ident in re.findall(r'@\+id/(\w+)', text):
            defined.add(('id', ident))
        if kind != 'values':
            continue
        for el in ET.parse(path).getroot():
            tag, res_name = el.tag, el.get('name')
            if tag == 'declare-styleable':
                for attr in el.iter('attr'):
                    if not attr.get('name', '').startswith('android:'):
                        defined.add(('attr', attr.get('name')))
            elif tag == 'item' and el.get('type'):
                defined.add((el.get('type'), res_name))
                if el.get('type') == 'id':
                    declared_ids.add(res_name)
            elif tag in VALUE_TYPES and res_name:
                defined.add((VALUE_TYPES[tag], res_name))

values = os.path.join(out, 'values')
os.makedirs(values, exist_ok=True)
# every id that R.java names is declared, so that views made in code keep their ids too
with open(os.path.join(values, 'zz_pinned_ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(r_ids.get('id', {})):
        if name not in declared_ids:
            f.write(f'    <item type="id" name="{name}"/>\n')
            defined.add(('id', name))
    f.write('</resources>\n')
with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        ident = r_ids.get(kind, {}).get(name.replace('.', '_'))
        if ident:
            f.write(f'    <public type="{kind}" name="{name}" id="{ident}"/>\n')
    f.write('</resources>\n')
