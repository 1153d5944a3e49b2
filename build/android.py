#!/usr/bin/env python3
"""The Android part of the build, run by Maven in generate-sources (pom.xml).

- Links the files of src/main/java into target/build-src, where the R classes are
  generated beside them.
- Unpacks the AARs that maven-dependency copied to target/aars: their classes go to
  target/classes, their resources are made readable for Debian's aapt (v1). The AARs
  that only the tests use (target/test-aars) give their classes to target/test-classes.
- Compiles src/main/res with the libraries' resources (aapt, against Debian's
  framework-res.apk) into R for the app, one R per library package, and
  target/resources.ap_, which Robolectric reads through the test config written to
  target/generated-test-resources.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src', 'main', 'java')
BUILD_SRC = os.path.join(TARGET, 'build-src')
CLASSES = os.path.join(TARGET, 'classes')
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src', 'main', 'res')
APP_ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
APP_PACKAGE = 'com.telbeza.Lonestar.hlthassm'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MAX_API = 29  # the API of Debian's framework-res.apk


def link_sources():
    shutil.rmtree(BUILD_SRC, ignore_errors=True)
    for folder, _, files in os.walk(SRC):
        for name in files:
            path = os.path.join(folder, name)
            dest = os.path.join(BUILD_SRC, os.path.relpath(path, SRC))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(path, dest)


def extract_classes(folder, dest):
    jars = [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar'))
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if not entry.startswith('META-INF/') and not entry.endswith('/'):
                        z.extract(entry, dest)


def unpack_test_aars():
    app_aars = set(os.listdir(os.path.join(TARGET, 'aars')))
    for aar in sorted(glob.glob(os.path.join(TARGET, 'test-aars', '*.aar'))):
        folder = os.path.join(TARGET, 'test-aar', os.path.basename(aar)[:-4])
        if os.path.basename(aar) not in app_aars and not os.path.isdir(folder):
            with zipfile.ZipFile(aar) as z:
                z.extractall(folder)
            extract_classes(folder, os.path.join(TARGET, 'test-classes'))


def unpack_aars():
    """Returns (package, res folder or None, R.txt or None) for each AAR."""
    libraries = []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        folder = os.path.join(TARGET, 'aar', name)
        if not os.path.isdir(folder):
            with zipfile.ZipFile(aar) as z:
                z.extractall(folder)
            extract_classes(folder, CLASSES)
            if os.path.isdir(os.path.join(folder, 'res')):
                rewrite_res(os.path.join(folder, 'res'), os.path.join(TARGET, 'aar-res', name))
        manifest = open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(TARGET, 'aar-res', name)
        r_txt = os.path.join(folder, 'R.txt')
        libraries.append((package, res if os.path.isdir(res) else None,
                          r_txt if os.path.isfile(r_txt) else None))
    return libraries


def api_of(folder_name):
    m = re.search(r'-v(\d+)(-|$)', folder_name)
    return int(m.group(1)) if m else 0


def rewrite_res(src, dest):
    """Copies an AAR's res folder, turning aapt2-era syntax into what aapt v1 reads."""
    macros = {}
    files = []
    for folder in sorted(os.listdir(src)):
        if api_of(folder) > MAX_API:
            continue
        for name in sorted(os.listdir(os.path.join(src, folder))):
            files.append((folder, name))
            if folder.startswith('values') and name.endswith('.xml'):
                text = open(os.path.join(src, folder, name), encoding='utf-8').read()
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2).strip()
    for folder, name in files:
        path = os.path.join(src, folder, name)
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        out = os.path.join(dest, folder, name)
        if not name.endswith('.xml'):
            shutil.copyfile(path, out)
            continue
        text = open(path, encoding='utf-8').read()
        text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
        if folder.startswith('values'):
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)">([^<]*)</id>', r'<item type="id" name="\1">\2</item>', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', fix_styleable, text, flags=re.S)
            text = text.replace('<attr name="android:lStar"/>', '<attr name="lStar" format="float"/>')
        else:
            text = text.replace('android:lStar=', 'app:lStar=')
            if 'app:lStar=' in text and 'xmlns:app=' not in text:
                text = re.sub(r'(<\w+)', r'\1 xmlns:app="http://schemas.android.com/apk/res-auto"', text, count=1)
            if folder.startswith('layout'):
                text = re.sub(r'"@id/', '"@+id/', text)
        open(out, 'w', encoding='utf-8').write(text)


def fix_styleable(match):
    seen = set()
    lines = []
    for line in match.group(0).split('\n'):
        m = re.search(r'<attr\b[^>]*\bname="([^"]+)"', line)
        if m:
            if m.group(1) in seen and line.strip().endswith('/>'):
                continue
            seen.add(m.group(1))
            if m.group(1).startswith('android:'):
                line = re.sub(r'\s+format="[^"]*"', '', line)
        lines.append(line)
    return '\n'.join(lines)


def read_r_txt(path):
    symbols = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(package, names, app_symbols):
    by_type = {}
    for (res_type, name) in sorted(names):
        value = app_symbols.get((res_type, name))
        if value is None and '_android_lStar' in name:
            value = app_symbols.get((res_type, name.replace('_android_lStar', '_lStar')))
        if value is None:
            continue
        kind, literal = value
        by_type.setdefault(res_type, []).append('    public static %s %s = %s;' % (kind, name, literal))
    path = os.path.join(BUILD_SRC, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for res_type, fields in by_type.items():
            f.write('  public static final class %s {\n%s\n  }\n' % (res_type, '\n'.join(fields)))
        f.write('}\n')


def compile_resources(libraries):
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', MANIFEST, '-S', APP_RES, '-A', APP_ASSETS]
    for _, res, _ in libraries:
        if res:
            command += ['-S', res]
    command += ['-I', FRAMEWORK, '-J', BUILD_SRC, '--output-text-symbols', TARGET,
                '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)
    app_symbols = read_r_txt(os.path.join(TARGET, 'R.txt'))
    packages = {}
    for package, _, r_txt in libraries:
        if r_txt and package != APP_PACKAGE:
            packages.setdefault(package, set()).update(read_r_txt(r_txt).keys())
    for package, names in packages.items():
        write_library_r(package, names, app_symbols)


def write_test_config():
    folder = os.path.join(TARGET, 'generated-test-resources', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    os.makedirs(CLASSES, exist_ok=True)
    link_sources()
    compile_resources(unpack_aars())
    unpack_test_aars()
    write_test_config()
