#!/usr/bin/env python3
"""Prepares what Maven cannot do for an Android app: AndroidX AARs and resources.

1. Resolves the AndroidX dependency graph from the POMs the way Gradle does (highest version
   wins, [x] counts as x, the aar type is ignored, test/provided/optional are skipped; modules
   with a parent POM are left to Maven).
2. Fetches POMs and binaries through Maven, copies each AAR's classes.jar into the local
   repository as <artifact>-<version>.jar and installs two flat POMs (main and test deps).
3. Compiles the app's and the libraries' resources with Debian's aapt: R.java for every package
   and target/pads/resources.ap_ with the merged manifest, for Robolectric.
4. Builds the empty host libsqlcipher.so (stubs/) on java.library.path.
Usage: python3 tools/prep.py [-Dmaven.repo.local=DIR]
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target", "pads")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
NS = "{http://maven.apache.org/POM/4.0.0}"
ANDROID_NS = "http://schemas.android.com/apk/res/android"

MAIN = """
androidx.compose.ui:ui:1.7.6
androidx.compose.foundation:foundation:1.7.6
androidx.compose.material3:material3:1.3.1
androidx.compose.material:material-icons-extended:1.7.6
androidx.activity:activity-compose:1.9.3
androidx.core:core-ktx:1.13.1
androidx.core:core-splashscreen:1.0.1
androidx.fragment:fragment-ktx:1.8.5
androidx.lifecycle:lifecycle-runtime-ktx:2.8.7
androidx.lifecycle:lifecycle-runtime-compose:2.8.7
androidx.lifecycle:lifecycle-viewmodel-compose:2.8.7
androidx.navigation:navigation-compose:2.8.5
androidx.datastore:datastore-preferences:1.1.1
androidx.room:room-runtime:2.8.4
androidx.room:room-ktx:2.8.4
androidx.biometric:biometric:1.1.0
net.zetetic:sqlcipher-android:4.6.1
""".split()
TEST = """
androidx.compose.ui:ui-test-junit4:1.7.6
androidx.compose.ui:ui-test-manifest:1.7.6
androidx.test:core-ktx:1.6.1
androidx.test.ext:junit:1.2.1
androidx.test:monitor:1.7.2
org.jetbrains.kotlinx:kotlinx-coroutines-test:1.9.0
org.robolectric:robolectric:4.18.1
""".split()
# Kept out of the graph: the platform itself, and what pom.xml pins.
SKIP = {"org.robolectric:android-all", "org.robolectric:android-all-instrumented"}

repo = os.path.expanduser("~/.m2/repository")
mvn_args = []
for a in sys.argv[1:]:
    if a.startswith("-Dmaven.repo.local="):
        repo = os.path.abspath(os.path.expanduser(a.split("=", 1)[1]))
        mvn_args.append("-Dmaven.repo.local=" + repo)


def vkey(v):
    return [(0, int(p), "") if p.isdigit() else (-1, 0, p) for p in re.split(r"[.\-]", v)]


def plain(v):
    v = v.strip()
    if v.startswith("[") or v.startswith("("):
        return v.strip("[]()").split(",")[0].strip()
    return v


def path(g, a, v, ext):
    return os.path.join(repo, *g.split("."), a, v, f"{a}-{v}.{ext}")


def fetch(coords, ext):
    """Downloads artifacts of one type through Maven; returns those that could not be had."""
    todo = [c for c in coords if not os.path.exists(path(*c, ext))]
    missing = set()
    while todo:
        deps = "".join(
            f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
            f"<type>{ext}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
            f"</exclusion></exclusions></dependency>" for g, a, v in todo)
        os.makedirs(TARGET, exist_ok=True)
        pom = os.path.join(TARGET, "fetch.pom.xml")
        with open(pom, "w") as f:
            f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId>"
                    f"<version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>")
        r = subprocess.run(["mvn", "-B", "-Dstyle.color=never", "-f", pom, *mvn_args,
                            "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"],
                           capture_output=True, text=True)
        if r.returncode == 0:
            break
        bad = {c for c in todo if f"{c[0]}:{c[1]}:{ext}:{c[2]}" in r.stdout}
        if not bad:
            sys.exit("fetch failed:\n" + r.stdout[-4000:])
        missing |= bad
        todo = [c for c in todo if c not in bad]
    return missing


def read_pom(g, a, v):
    root = ET.parse(path(g, a, v, "pom")).getroot()
    def t(e, name):
        x = e.find(NS + name)
        return x.text.strip() if x is not None and x.text else None
    props = {"project.version": v}
    pr = root.find(NS + "properties")
    for e in (pr if pr is not None else []):
        props[e.tag.replace(NS, "")] = (e.text or "").strip()
    def ver(x):
        x = plain(re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), x))
        return None if "$" in x else x
    deps, managed, unresolved, boms = [], [], False, []
    dm = root.find(NS + "dependencyManagement")
    for d in (dm.iter(NS + "dependency") if dm is not None else []):
        if t(d, "version") and ver(t(d, "version")):
            bom = (t(d, "groupId"), t(d, "artifactId"), ver(t(d, "version")))
            if t(d, "scope") != "import":
                managed.append(bom)
            else:  # a BOM: its versions fill in the dependencies that give none
                if not os.path.exists(path(*bom, "pom")):
                    fetch([bom], "pom")
                boms.extend(read_pom(*bom)["managed"])
    ds = root.find(NS + "dependencies")
    for d in (ds.findall(NS + "dependency") if ds is not None else []):
        if t(d, "scope") in ("test", "provided", "system") or t(d, "optional") == "true":
            continue
        version = ver(t(d, "version")) if t(d, "version") else next(
            (m[2] for m in boms if m[:2] == (t(d, "groupId"), t(d, "artifactId"))), None)
        if not version:
            unresolved = t(d, "version") is not None or unresolved
            continue
        deps.append((t(d, "groupId"), t(d, "artifactId"), version))
    return {"parent": root.find(NS + "parent") is not None or unresolved, "packaging": t(root, "packaging") or "jar",
            "deps": deps, "managed": managed}


def resolve(roots):
    """Gradle-like resolution: the highest version of each module wins."""
    banned = set()
    while True:
        chosen, poms, order = {}, {}, []
        for c in roots:
            g, a, v = c.split(":")
            chosen[(g, a)] = v
        changed = True
        while changed:
            changed = False
            need = [(g, a, v) for (g, a), v in chosen.items() if not os.path.exists(path(g, a, v, "pom"))]
            if need:
                gone = fetch(need, "pom")
                if gone:
                    # Constraints may name versions that Maven Central lacks: those are passed over.
                    banned.update(gone)
                    break
            seen, order, queue = set(), [], [tuple(c.split(":")[:2]) for c in roots]
            while queue:
                ga = queue.pop(0)
                if ga in seen:
                    continue
                seen.add(ga)
                order.append(ga)
                info = poms.setdefault((ga, chosen[ga]), read_pom(*ga, chosen[ga]))
                if info["parent"]:
                    continue
                for g, a, v in info["deps"] + [m for m in info["managed"] if (m[0], m[1]) in chosen]:
                    if f"{g}:{a}" in SKIP or (g, a, v) in banned:
                        continue
                    if (g, a) not in chosen or vkey(v) > vkey(chosen[(g, a)]):
                        chosen[(g, a)] = v
                        changed = True
                    if (g, a) not in seen and any(d[:2] == (g, a) for d in info["deps"]):
                        queue.append((g, a))
                if changed:
                    break
        else:
            return [(g, a, chosen[(g, a)], poms[((g, a), chosen[(g, a)])]) for g, a in order]


def install_flat(name, mods):
    """Writes a POM that lists every module with no transitive dependencies (Maven's own for parents)."""
    deps = []
    for g, a, v, info in mods:
        if info["parent"]:
            deps.append(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>")
        elif info.get("jar"):
            deps.append(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                        f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
    d = os.path.join(repo, "consulting", "helix", "pads", "build", name, "1")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, f"{name}-1.pom"), "w") as f:
        f.write(f"<project><modelVersion>4.0.0</modelVersion><groupId>consulting.helix.pads.build</groupId>"
                f"<artifactId>{name}</artifactId><version>1</version><packaging>pom</packaging>"
                f"<dependencies>{''.join(deps)}</dependencies></project>")


def binaries(mods):
    """Fetches jars and AARs; an AAR's classes.jar becomes <artifact>-<version>.jar beside its POM."""
    ga_names = {(g, a) for g, a, v, i in mods}
    want = {"aar": [], "jar": []}
    for g, a, v, info in mods:
        if info["parent"] or info["packaging"] == "pom":
            continue
        # Multiplatform roots publish no binary of their own and point at their -android/-jvm module.
        if any((g, a + s) in ga_names for s in ("-android", "-jvm")):
            continue
        want["aar" if info["packaging"] == "aar" else "jar"].append((g, a, v))
    gone = fetch(want["aar"], "aar")
    gone |= fetch(want["jar"] + list(gone), "jar")
    aars = []
    for g, a, v, info in mods:
        if (g, a, v) in want["aar"] and (g, a, v) not in gone:
            aar, jar = path(g, a, v, "aar"), path(g, a, v, "jar")
            if not os.path.exists(jar):
                with zipfile.ZipFile(aar) as z:
                    names = z.namelist()
                    data = z.read("classes.jar") if "classes.jar" in names else None
                if data is None:  # resource-only AAR
                    with zipfile.ZipFile(jar, "w") as out:
                        out.writestr("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n")
                else:
                    with open(jar, "wb") as f:
                        f.write(data)
                with open(os.path.join(os.path.dirname(jar), "_remote.repositories"), "a") as f:
                    f.write(f"\n{a}-{v}.jar>=\n")
            aars.append((g, a, v))
            info["jar"] = True
        elif (g, a, v) in want["jar"] or (g, a, v) in gone:
            info["jar"] = (g, a, v) not in gone or os.path.exists(path(g, a, v, "jar"))
    return aars


def unpack(aars):
    """Each AAR's res/, manifest and R.txt, made readable by the old aapt."""
    libs = []
    for g, a, v in aars:
        d = os.path.join(TARGET, "aar", f"{g}_{a}")
        if not os.path.exists(d):
            with zipfile.ZipFile(path(g, a, v, "aar")) as z:
                for n in z.namelist():
                    if n.startswith("res/") or n in ("AndroidManifest.xml", "R.txt"):
                        z.extract(n, d)
            for base, _, files in os.walk(os.path.join(d, "res")):
                for fn in files:
                    if fn.endswith(".xml"):
                        p = os.path.join(base, fn)
                        s = open(p, encoding="utf-8").read()
                        t = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', s)
                        if t != s:
                            open(p, "w", encoding="utf-8").write(t)
        man = ET.parse(os.path.join(d, "AndroidManifest.xml")).getroot()
        has_r = os.path.exists(os.path.join(d, "R.txt")) and os.path.getsize(os.path.join(d, "R.txt")) > 0
        libs.append((d, man.get("package"), man, has_r))
    return libs


def merge_manifest(libs):
    ET.register_namespace("android", ANDROID_NS)
    app = ET.parse(os.path.join(ROOT, "src", "main", "AndroidManifest.xml")).getroot()
    pkg = app.get("package")
    application = app.find("application")
    names = {e.get(f"{{{ANDROID_NS}}}name") for e in application}
    for d, lpkg, man, _ in libs:
        la = man.find("application")
        for e in (la if la is not None else []):
            n = e.get(f"{{{ANDROID_NS}}}name", "")
            if n.startswith("."):
                e.set(f"{{{ANDROID_NS}}}name", lpkg + n)
                n = lpkg + n
            if n not in names:
                names.add(n)
                application.append(e)
    out = os.path.join(TARGET, "AndroidManifest.xml")
    s = ET.tostring(app, encoding="unicode").replace("${applicationId}", pkg)
    with open(out, "w", encoding="utf-8") as f:
        f.write(s)
    return out, pkg


def fonts():
    """The Lexend files the theme names are copies of the machine's DejaVu Sans (fonts-dejavu-core)."""
    d = os.path.join(TARGET, "res", "font")
    os.makedirs(d, exist_ok=True)
    src = "/usr/share/fonts/truetype/dejavu/DejaVuSans"
    for name, face in (("light", ""), ("regular", ""), ("medium", ""), ("semibold", "-Bold")):
        shutil.copyfile(f"{src}{face}.ttf", os.path.join(d, f"lexend_{name}.ttf"))
    return os.path.join(TARGET, "res")


def aapt(manifest, libs):
    rdir = os.path.join(ROOT, "target", "generated-sources", "r")
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    res = [os.path.join(ROOT, "src", "main", "res"), fonts()] + [os.path.join(d, "res") for d, _, _, _ in libs
                                                       if os.path.isdir(os.path.join(d, "res"))]
    extra = sorted({p for _, p, _, has_r in libs if has_r})
    for attempt in range(20):
        cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK]
        for r in res:
            cmd += ["-S", r]
        cmd += ["--extra-packages", ":".join(extra), "-J", rdir, "-F", os.path.join(TARGET, "resources.ap_")]
        r = subprocess.run(cmd, capture_output=True, text=True)
        if r.returncode == 0:
            return
        # Attributes newer than this aapt's framework (API 29) are dropped from the libraries.
        attrs = set(re.findall(r"attribute '(\w+)' in package 'android'", r.stderr))
        attrs |= set(re.findall(r"attr 'android:(\w+)'", r.stderr))
        attrs |= set(re.findall(r"unable to find attribute android:(\w+)", r.stderr))
        fixed = False
        for d, _, _, _ in libs:
            for base, _, files in os.walk(os.path.join(d, "res")):
                for fn in files:
                    if not fn.endswith(".xml"):
                        continue
                    p = os.path.join(base, fn)
                    s = t = open(p, encoding="utf-8").read()
                    for attr in attrs:
                        t = re.sub(rf'\s*<item name="android:{attr}"[^>]*>[^<]*</item>', "", t)
                        t = re.sub(rf'\s*<attr name="android:{attr}"[^>]*/>', "", t)
                        t = re.sub(rf'\s+android:{attr}="[^"]*"', "", t)
                    if t != s:
                        open(p, "w", encoding="utf-8").write(t)
                        fixed = True
        if not fixed:
            sys.exit("aapt failed:\n" + r.stderr[-6000:])


def native():
    d = os.path.join(ROOT, "target", "native")
    os.makedirs(d, exist_ok=True)
    so = os.path.join(d, "libsqlcipher.so")
    if not os.path.exists(so):
        subprocess.run(["gcc", "-shared", "-fPIC", "-o", so, os.path.join(ROOT, "stubs", "sqlcipher.c")], check=True)


def main():
    mods_main = resolve(MAIN)
    mods_test = resolve(MAIN + TEST)
    main_ids = {(g, a) for g, a, v, i in mods_main}
    aars = binaries(mods_test)
    # One version of each module for both class paths: the test graph's.
    install_flat("main-deps", [m for m in mods_test if (m[0], m[1]) in main_ids])
    install_flat("test-deps", [m for m in mods_test if (m[0], m[1]) not in main_ids])
    libs = unpack(aars)
    manifest, pkg = merge_manifest(libs)
    aapt(manifest, libs)
    native()
    print(f"prep: {len(mods_test)} modules, {len(aars)} AARs, R for {pkg}")


main()
