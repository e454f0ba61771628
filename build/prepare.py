#!/usr/bin/env python3
"""Build step (generate-sources): the source tree that compiles, the AARs' classes, and the resources.

1. target/src-in: src/main/java as symlinks, less the files named in kept-out.txt.
2. Each AAR in target/aar-files: classes.jar and libs/*.jar into target/classes; its res/ rewritten for
   Debian's aapt (aapt1, framework API 29) into target/aar/<name>/res.
3. target/res-app: src/main/res plus values/public.xml and values/ids-pinned.xml, which pin each resource
   that the merged resources hold to the id that the hand-written R classes give it.
4. aapt: target/resources.ap_ and R.java for the packages that have no hand-written R.java.
5. com/android/tools/test_config.properties for Robolectric.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
from collections import Counter

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
SRC = os.path.join(ROOT, "src", "main", "java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def kept_out():
    out = set()
    path = os.path.join(ROOT, "kept-out.txt")
    if os.path.exists(path):
        for line in open(path, encoding="utf-8"):
            line = line.split("#", 1)[0].strip()
            if line:
                out.add(line)
    return out


def source_tree():
    dst = os.path.join(T, "src-in")
    shutil.rmtree(dst, ignore_errors=True)
    skip = kept_out()
    n = 0
    for dirpath, _, files in os.walk(SRC):
        for f in files:
            if not f.endswith((".java", ".kt")):
                continue
            full = os.path.join(dirpath, f)
            rel = os.path.relpath(full, ROOT)
            if rel in skip:
                continue
            target = os.path.join(dst, os.path.relpath(full, SRC))
            os.makedirs(os.path.dirname(target), exist_ok=True)
            os.symlink(full, target)
            n += 1
    print(f"prepare: {n} source files in the build, {len(skip)} kept out")


# ---------------------------------------------------------------- AARs

def framework_attrs():
    cache = os.path.join(T, "framework-attrs.txt")
    if not os.path.exists(cache):
        out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
        names = set(re.findall(r"spec resource 0x01\w+ android:(\w+/[\w.]+):", out))
        with open(cache, "w") as fh:
            fh.write("\n".join(sorted(names)))
    return set(open(cache).read().split())


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def fix_values(text, fw):
    """aapt2-era values XML rewritten for aapt1."""
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    for name in re.findall(r"<dimen\s+name=\"([^\"]+)\"\s*>\s*[\d.]+%\s*</dimen>", text):
        text = text.replace("@dimen/" + name + "<", "@fraction/" + name + "<")
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>\s*([\d.]+%)\s*</dimen>",
                  r'<item type="fraction" name="\1">\2</item>', text)
    text = re.sub(r"<overlayable.*?</overlayable>", "", text, flags=re.S)
    text = re.sub(r"<staging-public-group.*?</staging-public-group>", "", text, flags=re.S)

    # android: attrs inside declare-styleable: no format, and only those API 29 knows
    def styleable(m):
        body = m.group(0)
        body = re.sub(r"<attr\s+format=\"[^\"]*\"\s+name=\"(android:[^\"]+)\"", r'<attr name="\1"', body)
        body = re.sub(r"(<attr\s+name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", body)
        seen = set()

        def keep(a):
            if "attr/" + a.group(1) not in fw or a.group(1) in seen:
                return ""
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r"<attr\s+name=\"android:(\w+)\"[^>]*/>", keep, body)
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)
    # style items naming android: attrs or values that API 29 lacks
    text = re.sub(r"<item\s+name=\"android:(\w+)\"[^>]*>.*?</item>",
                  lambda a: a.group(0) if "attr/" + a.group(1) in fw else "", text, flags=re.S)
    text = re.sub(r"<(\w+)\s[^>]*>[^<]*@android:(\w+)/(\w+)[^<]*</\1>",
                  lambda a: a.group(0) if f"{a.group(2)}/{a.group(3)}" in fw else "", text)
    text = re.sub(r"<(item|color)\s[^>]*>[^<]*\?android:attr/(\w+)[^<]*</\1>",
                  lambda a: a.group(0) if f"attr/{a.group(2)}" in fw else "", text)
    return text


def inline_macros(res_dir):
    macros = {}
    for f in glob.glob(os.path.join(res_dir, "values*", "*.xml")):
        for name, val in re.findall(r"<macro\s+name=\"([^\"]+)\"\s*>(.*?)</macro>", open(f, encoding="utf-8").read(), re.S):
            macros[name] = val.strip()
    return macros


def fix_res(src_res, dst_res, fw):
    shutil.rmtree(dst_res, ignore_errors=True)
    macros = inline_macros(src_res)
    used_ids = set()
    for folder in sorted(os.listdir(src_res)):
        if api_level(folder) > 29:
            continue
        for f in os.listdir(os.path.join(src_res, folder)):
            sp = os.path.join(src_res, folder, f)
            dp = os.path.join(dst_res, folder, f)
            os.makedirs(os.path.dirname(dp), exist_ok=True)
            if not f.endswith(".xml"):
                shutil.copyfile(sp, dp)
                continue
            text = open(sp, encoding="utf-8").read()
            for name, val in macros.items():
                text = text.replace("@macro/" + name, val)
            text = re.sub(r"<macro\s.*?</macro>", "", text, flags=re.S)
            if folder.startswith("values"):
                text = fix_values(text, fw)
            else:
                text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"",
                              lambda a: a.group(0) if "attr/" + a.group(1) in fw else "", text)
                text = re.sub(r"\s+[\w:]+=\"@android:(color|dimen|drawable|style)/(\w+)\"",
                              lambda a: a.group(0) if f"{a.group(1)}/{a.group(2)}" in fw else "", text)
            used_ids.update(re.findall(r"@id/([\w.]+)", text))
            with open(dp, "w", encoding="utf-8") as fh:
                fh.write(text)
    if used_ids:
        os.makedirs(os.path.join(dst_res, "values"), exist_ok=True)
        with open(os.path.join(dst_res, "values", "zz-used-ids.xml"), "w") as fh:
            fh.write("<resources>\n" + "".join(f'  <item type="id" name="{i}"/>\n' for i in sorted(used_ids)) + "</resources>\n")


def unpack_aars():
    """Returns [(package, fixed res dir)] for the AARs that carry resources."""
    fw = framework_attrs()
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, "aar-files", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar", name)
        stamp = os.path.join(out, ".stamp")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(os.path.join(out, "x"))
            jars = [os.path.join(out, "x", "classes.jar")] + glob.glob(os.path.join(out, "x", "libs", "*.jar"))
            for jar in jars:
                if not os.path.exists(jar):
                    continue
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if (entry.startswith("META-INF") and not entry.endswith(".kotlin_module")) or entry.endswith("module-info.class") or entry.endswith("/"):
                            continue
                        z.extract(entry, classes)
            if os.path.isdir(os.path.join(out, "x", "res")) and os.listdir(os.path.join(out, "x", "res")):
                fix_res(os.path.join(out, "x", "res"), os.path.join(out, "res"), fw)
            open(stamp, "w").close()
        manifest = open(os.path.join(out, "x", "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
        if os.path.isdir(os.path.join(out, "res")):
            libs.append((pkg, os.path.join(out, "res")))
        else:
            libs.append((pkg, None))
    return libs


# ---------------------------------------------------------------- ids of the hand-written R classes

def handwritten_ids():
    """(type, name) -> id, from the R classes under src/main/java; the app's own win where two disagree."""
    files = sorted(glob.glob(os.path.join(SRC, "**", "R.java"), recursive=True),
                   key=lambda f: (0 if "/sportdv/" in f else 1 if "/commlib/" in f else 2, f))
    ids = {}
    for f in files:
        cls = None
        for line in open(f, encoding="utf-8", errors="replace"):
            m = re.search(r"static (?:final )?class (\w+)", line)
            if m:
                cls = m.group(1)
                continue
            m = re.search(r"static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
            if m and cls and cls != "styleable":
                ids.setdefault((cls, m.group(1)), int(m.group(2), 0))
    return ids


VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "attr": "attr",
              "array": "array", "string-array": "array", "integer-array": "array", "plurals": "plurals",
              "bool": "bool", "integer": "integer", "fraction": "fraction", "drawable": "drawable"}


original = {}  # (type, R field name) -> resource name, for styles with dots


def resources_held(res_dirs):
    held = set()
    for res in res_dirs:
        for folder in os.listdir(res):
            rtype = folder.split("-")[0]
            path = os.path.join(res, folder)
            if rtype != "values":
                for f in os.listdir(path):
                    held.add((rtype, f.split(".")[0]))
                continue
            for f in glob.glob(os.path.join(path, "*.xml")):
                text = open(f, encoding="utf-8", errors="replace").read()
                for tag, name in re.findall(r"<([\w-]+)\s+name=\"([^\"]+)\"", text):
                    if tag == "item":
                        continue
                    if tag in VALUE_TAGS and not name.startswith("android:"):
                        held.add((VALUE_TAGS[tag], name.replace(".", "_")))
                        original[(VALUE_TAGS[tag], name.replace(".", "_"))] = name
                for rtype2, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
                    held.add((rtype2, name))
                for name, rtype2 in re.findall(r"<item\s+name=\"([^\"]+)\"\s+type=\"(\w+)\"", text):
                    held.add((rtype2, name))
    return held


def app_res(libs):
    """target/res-app: src/main/res plus the pins."""
    dst = os.path.join(T, "res-app")
    shutil.rmtree(dst, ignore_errors=True)
    src_res = os.path.join(ROOT, "src", "main", "res")
    if os.path.isdir(src_res):
        shutil.copytree(src_res, dst)
    os.makedirs(os.path.join(dst, "values"), exist_ok=True)
    ids = handwritten_ids()
    held = resources_held([dst] + [r for _, r in libs if r])
    # every id name of the hand-written R classes is declared, so that each keeps its value
    id_names = sorted(n for (t, n) in ids if t == "id")
    with open(os.path.join(dst, "values", "ids-pinned.xml"), "w") as fh:
        fh.write("<resources>\n" + "".join(f'  <item type="id" name="{n}"/>\n' for n in id_names) + "</resources>\n")
    held.update(("id", n) for n in id_names)
    # each type keeps the type id that most of its hand-written values give (a few attr values of an older build differ)
    type_ids = {t: Counter(v >> 16 for (t2, _), v in ids.items() if t2 == t).most_common(1)[0][0] for t, _ in ids}
    used = set()
    lines = []
    for (rtype, name), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if (rtype, name) not in held or value in used or value >> 16 != type_ids[rtype]:
            continue
        used.add(value)
        lines.append(f'  <public type="{rtype}" name="{original.get((rtype, name), name)}" id="0x{value:08x}"/>\n')
    with open(os.path.join(dst, "values", "public.xml"), "w") as fh:
        fh.write("<resources>\n" + "".join(lines) + "</resources>\n")
    print(f"prepare: {len(lines)} resource ids pinned")
    return dst


def dropped_android_attrs(fw):
    """(styleable, attr): android: attrs of the AARs' declare-styleables that API 29 lacks (fix_values drops them)."""
    dropped = set()
    for f in glob.glob(os.path.join(T, "aar", "*", "x", "res", "values*", "*.xml")):
        for name, body in re.findall(r"<declare-styleable\s+name=\"([^\"]+)\"\s*>(.*?)</declare-styleable>",
                                     open(f, encoding="utf-8").read(), re.S):
            for a in re.findall(r"<attr\s+[^>]*?name=\"android:(\w+)\"", body):
                if "attr/" + a not in fw:
                    dropped.add((name.replace(".", "_"), a))
    return dropped


def run_aapt(app, libs):
    rout = os.path.join(T, "r-out")
    shutil.rmtree(rout, ignore_errors=True)
    os.makedirs(rout)
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    pkgs = sorted({p for p, _ in libs})
    # aapt2: each res folder compiled, then linked as overlays, the app's last (it wins)
    flats = []
    for i, res in enumerate([r for _, r in reversed(libs) if r] + [app]):
        flat = os.path.join(T, "aapt2", f"{i}.zip")
        os.makedirs(os.path.dirname(flat), exist_ok=True)
        done = subprocess.run(["aapt2", "compile", "--dir", res, "-o", flat], capture_output=True, text=True)
        if done.returncode != 0:
            sys.stderr.write(done.stdout + done.stderr)
            sys.exit("prepare: aapt2 compile failed for " + res)
        flats.append(flat)
    cmd = ["aapt2", "link", "--auto-add-overlay", "--non-final-ids", "--manifest", manifest, "-I", FRAMEWORK,
           "--extra-packages", ":".join(pkgs), "-o", os.path.join(T, "resources.ap_"), "--java", rout]
    assets = os.path.join(ROOT, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for flat in flats:
        cmd += ["-R", flat]
    res = subprocess.run(cmd, capture_output=True, text=True)
    if res.returncode != 0:
        sys.stderr.write(res.stdout + res.stderr)
        sys.exit("prepare: aapt2 failed")
    dropped = dropped_android_attrs(framework_attrs())
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    for rjava in glob.glob(os.path.join(rout, "**", "R.java"), recursive=True):
        rel = os.path.relpath(rjava, rout)
        if os.path.exists(os.path.join(T, "src-in", rel)):
            continue  # a hand-written R class in the build stands for this package
        text = open(rjava, encoding="utf-8").read()
        text = re.sub(r"/\*.*?\*/", "", text, flags=re.S)
        text = "\n".join(l for l in text.splitlines() if l.strip())
        # a dropped android: attr's index names the styleable's own attr of that name (androidx.core reads
        # ColorStateListItem_android_lStar, then ColorStateListItem_lStar: API 29 has only the latter)
        for sty, a in dropped:
            m = re.search(rf"( *)public static int {sty}_{a} ?= ?(\w+);\n", text)
            if m and not re.search(rf" {sty}_android_{a} ?=", text):
                text = text.replace(m.group(0), m.group(0) + f"{m.group(1)}public static int {sty}_android_{a} = {m.group(2)};\n", 1)
        os.makedirs(os.path.dirname(os.path.join(gen, rel)), exist_ok=True)
        with open(os.path.join(gen, rel), "w", encoding="utf-8") as fh:
            fh.write(text + "\n")
    return manifest


def test_config(manifest, app):
    d = os.path.join(T, "classes", "com", "android", "tools")
    os.makedirs(d, exist_ok=True)
    assets = os.path.join(ROOT, "src", "main", "assets")
    with open(os.path.join(d, "test_config.properties"), "w") as fh:
        fh.write(f"android_merged_manifest={manifest}\n")
        fh.write(f"android_merged_resources={app}\n")
        fh.write(f"android_merged_assets={assets}\n")
        fh.write(f"android_resource_apk={os.path.join(T, 'resources.ap_')}\n")
        fh.write("android_custom_package=com.altavan.sportdv\n")


def main():
    os.makedirs(T, exist_ok=True)
    source_tree()
    libs = unpack_aars()
    app = app_res(libs)
    manifest = run_aapt(app, libs)
    test_config(manifest, app)


if __name__ == "__main__":
    main()
