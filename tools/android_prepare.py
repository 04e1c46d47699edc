#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes go to
target/classes, their res/ to aapt), generates R with Debian's aapt for the app and, through
--extra-packages, for each library, packs target/resources.ap_, and writes the
test_config.properties through which Robolectric reads those binary resources.
"""
import json
import os
import re
import shutil
import subprocess
import sys
import time
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
AARS = os.path.join(TARGET, 'aar')
UNPACKED = os.path.join(TARGET, 'aar-unpacked')
CLASSES = os.path.join(TARGET, 'classes')
AAR_CLASSES = os.path.join(TARGET, 'aar-classes')
R_OUT = os.path.join(TARGET, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
RES = os.path.join(ROOT, 'src', 'main', 'res')
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')


def unzip_classes(jar, classes):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.startswith('META-INF') or name.endswith('/'):
                continue
            dest = os.path.join(classes, name)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with z.open(name) as src, open(dest, 'wb') as out:
                shutil.copyfileobj(src, out)


def unpack_aars():
    res_dirs, packages = [], []
    os.makedirs(AAR_CLASSES, exist_ok=True)
    for aar in sorted(os.listdir(AARS)) if os.path.isdir(AARS) else []:
        if not aar.endswith('.aar'):
            continue
        dest = os.path.join(UNPACKED, aar[:-4])
        shutil.rmtree(dest, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(AARS, aar)) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                unzip_classes(jar, AAR_CLASSES)
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and any(os.scandir(res)):
            res_dirs.append(res)
            with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            if package not in packages:
                packages.append(package)
    return res_dirs, packages


def aapt(res_dirs, packages):
    os.makedirs(R_OUT, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '-m', '-J', R_OUT, '-M', MANIFEST,
           '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_')]
    if os.path.isdir(RES):
        cmd += ['-S', RES]
    for res in res_dirs:
        cmd += ['-S', res]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    subprocess.run(cmd, check=True)


def unpack_test_aars():
    """The test class path's AARs (androidx.test for Robolectric): classes only."""
    folder = os.path.join(TARGET, 'aar-test')
    for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
        if aar.endswith('.aar') and not os.path.exists(os.path.join(AARS, aar)):
            with zipfile.ZipFile(os.path.join(folder, aar)) as z:
                z.extract('classes.jar', os.path.join(UNPACKED, 'test', aar[:-4]))
            unzip_classes(os.path.join(UNPACKED, 'test', aar[:-4], 'classes.jar'),
                          os.path.join(TARGET, 'test-classes'))


def paperwork():
    """What the Paperwork build plugin writes: the assets plus paperwork.json (build time, git)."""
    global ASSETS
    merged = os.path.join(TARGET, 'assets')
    if os.path.isdir(ASSETS):
        shutil.copytree(ASSETS, merged, dirs_exist_ok=True)
    os.makedirs(merged, exist_ok=True)
    git = lambda *a: subprocess.run(['git'] + list(a), cwd=ROOT, capture_output=True, text=True).stdout.strip()
    with open(os.path.join(merged, 'paperwork.json'), 'w') as f:
        json.dump({'buildTime': time.strftime('%Y-%m-%d %H:%M:%S'), 'gitCommit': git('rev-parse', '--short', 'HEAD'),
                   'gitBranch': git('rev-parse', '--abbrev-ref', 'HEAD')}, f)
    ASSETS = merged


def robolectric_config():
    config = os.path.join(CLASSES, 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_merged_assets=%s\n' % ASSETS)
        f.write('android_custom_package=net.zalmevex.android.beta\n')


def main():
    res_dirs, packages = unpack_aars()
    shutil.copytree(AAR_CLASSES, CLASSES, dirs_exist_ok=True)
    paperwork()
    aapt(res_dirs, packages)
    unpack_test_aars()
    robolectric_config()


if __name__ == '__main__':
    sys.exit(main())
