#!/usr/bin/env python3
"""Helper for choosing the AAR list of pom.xml (not part of the build).
Computes a Gradle-like dependency closure (highest version wins, POM dependencyManagement
entries count as constraints) from POMs in ~/.m2, fetching missing POMs with
`mvn dependency:get`, and prints g:a:v:packaging with dependents before their dependencies.
Usage: aar-closure.py [--xml] g:a:v [g:a:v ...]   (--xml: print pom <dependency> lines instead)"""
import json, os, re, subprocess, sys, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'

def pom_path(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(p):  # one file of the registry into the local repository's layout
    os.makedirs(os.path.dirname(p), exist_ok=True)
    subprocess.run(['curl', '-sf', '-o', p, 'https://repo.maven.apache.org/maven2/' + p[len(M2) + 1:]])

def get_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        fetch(p)
    if not os.path.exists(p):
        return None
    return ET.parse(p).getroot()

def kmp_variant(g, a, v):
    """Kotlin-multiplatform roots are empty in Maven terms: follow the .module file's
    available-at to the androidJvm (else jvm) variant, as Gradle does."""
    p = pom_path(g, a, v)[:-4] + '.module'
    if not os.path.exists(p):
        fetch(p)
    if not os.path.exists(p):
        return None
    found = {}
    for var in json.load(open(p)).get('variants', []):
        at, attrs = var.get('available-at'), var.get('attributes', {})
        if at and attrs.get('org.gradle.usage') == 'java-runtime':
            found[attrs.get('org.jetbrains.kotlin.platform.type')] = (at['group'], at['module'], at['version'], None)
    return found.get('androidJvm') or found.get('jvm')

def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for x in parts:
        out.append((0, int(x), '') if x.isdigit() else (-1, 0, x))
    return out

def txt(e, tag):
    c = e.find(NS + tag)
    return c.text.strip() if c is not None and c.text else None

def deps(g, a, v):
    r = get_pom(g, a, v)
    if r is None:
        return None, [], []
    packaging = txt(r, 'packaging') or 'jar'
    props = {}
    pe = r.find(NS + 'properties')
    if pe is not None:
        for c in pe: props[c.tag.replace(NS, '')] = (c.text or '').strip()
    out = []; cons = []
    dm = r.find(NS + 'dependencyManagement')
    if dm is not None and dm.find(NS + 'dependencies') is not None:
        for d in dm.find(NS + 'dependencies').findall(NS + 'dependency'):
            dv = txt(d, 'version')
            if dv and txt(d, 'scope') != 'import':
                m = re.match(r'^\[([^,\]]+)(,[^\]]*)?\]$', dv)
                cons.append((txt(d, 'groupId'), txt(d, 'artifactId'), m.group(1) if m else dv))
    ds = r.find(NS + 'dependencies')
    if ds is not None:
        for d in ds.findall(NS + 'dependency'):
            sc = txt(d, 'scope') or 'compile'
            if sc not in ('compile', 'runtime') or txt(d, 'optional') == 'true':
                continue
            dv = txt(d, 'version')
            if dv is None: continue
            dv = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), dv)
            m = re.match(r'^\[([^,\]]+)(,[^\]]*)?\]$', dv) or re.match(r'^\[([^,]+),\)$', dv)
            if m: dv = m.group(1)
            out.append((txt(d, 'groupId'), txt(d, 'artifactId'), dv, txt(d, 'type')))
    kv = kmp_variant(g, a, v)
    if kv and not any((d[0], d[1]) == kv[:2] for d in out):
        out.append(kv)
    return packaging, out, cons

def main(roots):
    best = {}  # (g,a) -> v
    changed = True
    for r in roots:
        g, a, v = r.split(':')[:3]
        best[(g, a)] = v
    info = {}; allcons = {}
    while changed:
        changed = False
        stack = [tuple(r.split(':')[:2]) for r in roots]
        reach = set()
        while stack:
            ga = stack.pop()
            if ga in reach: continue
            reach.add(ga)
            v = best[ga]
            if (ga, v) not in info:
                info[(ga, v)] = deps(ga[0], ga[1], v)
            pk, ds, cs = info[(ga, v)]
            for (cg, ca, cv) in cs:
                allcons.setdefault((cg, ca), []).append(cv)
            for (dg, da, dv, dt) in ds:
                k = (dg, da)
                if k not in best or vkey(dv) > vkey(best[k]):
                    best[k] = dv; changed = True
                stack.append(k)
        for k, vs in allcons.items():
            if k in reach:
                for cv in vs:
                    if vkey(cv) > vkey(best[k]): best[k] = cv; changed = True
    # topological order: dependents before their dependencies
    edges = {ga: set((d[0], d[1]) for d in info[(ga, best[ga])][1] if (d[0], d[1]) in reach) for ga in reach}
    indeg = {ga: 0 for ga in reach}
    for ga in reach:
        for d in edges[ga]: indeg[d] += 1
    order = []; ready = sorted(g for g in reach if indeg[g] == 0)
    while ready:
        ga = ready.pop(0); order.append(ga)
        for d in sorted(edges[ga]):
            indeg[d] -= 1
            if indeg[d] == 0: ready.append(d)
    order += sorted(set(reach) - set(order))
    for ga in order:
        v = best[ga]; pk = info.get((ga, v), (deps(ga[0], ga[1], v)))[0]
        if pk is None:
            print(f"WARNING: no POM for {ga[0]}:{ga[1]}:{v} in the registry", file=sys.stderr)
        if not XML:
            print(f"{ga[0]}:{ga[1]}:{v}:{pk}")
        elif ga[0] == 'org.jetbrains.kotlin' or ga[1].startswith('kotlinx-coroutines'):
            continue  # declared once in the pom with the project's Kotlin / coroutines versions
        elif pk == 'aar':
            print(f"    <dependency><groupId>{ga[0]}</groupId><artifactId>{ga[1]}</artifactId><version>{v}</version><type>aar</type>"
                  "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
        elif pk in ('jar', 'bundle'):
            print(f"    <dependency><groupId>{ga[0]}</groupId><artifactId>{ga[1]}</artifactId><version>{v}</version></dependency>")

XML = '--xml' in sys.argv
main([a for a in sys.argv[1:] if a != '--xml'])
