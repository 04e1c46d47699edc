#!/usr/bin/env python3
"""Recomputes the excludes list of pom.xml (run from the project root after `mvn generate-sources`).

With --check it writes nothing into pom.xml: it makes R afresh in a folder of its own and prints
where the compiler's messages went (each pass's full output), so that several people can run it
at once.

Compiles src/main/java, stubs/ and the generated R with javac, drops every file that has an
error, and repeats until the rest compiles; the first-commit files left out are written into
pom.xml between the BEGIN/END EXCLUDES markers, one path a line.
"""
import os
import re
import subprocess
import sys
import tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ROOTS = ['src/main/java', 'stubs']
POM = os.path.join(ROOT, 'pom.xml')
ERROR = re.compile(r'^(\S+\.java):\d+: error:', re.M)


def classpath():
    out = os.path.join(ROOT, 'target', 'cp.txt')
    if not os.path.exists(out):
        subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + out],
                       cwd=ROOT, check=True)
    with open(out) as f:
        return f.read().strip() + os.pathsep + os.path.join(ROOT, 'target', 'aar-classes')


def make_r(folder):
    """R for the current res/, made the way tools/android_prepare.py makes it."""
    sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
    import android_prepare as prep
    res_dirs, packages = [], []
    for name in sorted(os.listdir(prep.UNPACKED)):
        res = os.path.join(prep.UNPACKED, name, 'res')
        if name != 'test' and os.path.isdir(res) and any(os.scandir(res)):
            res_dirs.append(res)
            with open(os.path.join(prep.UNPACKED, name, 'AndroidManifest.xml'), encoding='utf-8') as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            if package not in packages:
                packages.append(package)
    prep.R_OUT = folder
    prep.TARGET = folder
    prep.aapt(res_dirs, packages)
    return folder


def sources(extra=()):
    files = []
    for r in ROOTS + list(extra):
        for d, _, names in os.walk(os.path.join(ROOT, r)):
            files += [os.path.join(d, n) for n in names if n.endswith('.java')]
    files = [os.path.abspath(f) for f in files]
    return sorted(files)


def compile_errors(files, cp, log):
    with tempfile.TemporaryDirectory() as out:
        arg = os.path.join(out, 'files.txt')
        with open(arg, 'w') as f:
            f.write('\n'.join('"%s"' % p for p in files))
        res = subprocess.run(['javac', '-proc:none', '-nowarn', '-Xmaxerrs', '1000000', '-encoding', 'UTF-8',
                              '--release', '17', '-cp', cp, '-d', out, '@' + arg],
                             capture_output=True, text=True)
    with open(log, 'a') as f:
        f.write(res.stderr)
    return set(os.path.abspath(p) for p in ERROR.findall(res.stderr)), res.returncode


def main():
    check = '--check' in sys.argv
    work = tempfile.mkdtemp(prefix='excludes-')
    cp = classpath()
    files = sources([make_r(os.path.join(work, 'r'))])
    log = os.path.join(work, 'javac.log')
    open(log, 'w').close()
    while True:
        bad, rc = compile_errors(files, cp, log)
        if not bad:
            if rc:
                sys.exit('javac failed without file errors, see ' + log)
            break
        print('%d files with errors, %d left' % (len(bad), len(files) - len(bad)))
        files = [f for f in files if f not in bad]
        with open(log, 'a') as f:
            f.write('=== end of pass ===\n')
    kept = set(files)
    base = os.path.join(ROOT, 'src/main/java') + os.sep
    out = []
    for d, _, names in os.walk(base):
        for n in names:
            p = os.path.join(d, n)
            if n.endswith('.java') and p not in kept:
                out.append(p[len(base):])
    dropped_stubs = [f for f in sources() if f not in kept and not f.startswith(base)]
    print('compiler output:', log)
    for f in dropped_stubs:
        print('not compiling (not first commit):', os.path.relpath(f, ROOT))
    total = len([1 for d, _, ns in os.walk(base) for n in ns if n.endswith('.java')])
    print('excluded %d of %d first-commit files' % (len(out), total))
    if check:
        with open(os.path.join(work, 'excluded.txt'), 'w') as f:
            f.write('\n'.join(sorted(out)) + '\n')
        print('excluded files listed in', os.path.join(work, 'excluded.txt'))
        return
    with open(POM) as f:
        pom = f.read()
    # '$' does not match itself in Maven's patterns; '?' stands for it
    lines = ''.join('            <exclude>%s</exclude>\n' % p.replace('$', '?') for p in sorted(out))
    pom = re.sub(r'(<!-- BEGIN EXCLUDES[^\n]*\n)(.*?)(\s*<!-- END EXCLUDES)',
                 lambda m: m.group(1) + lines.rstrip('\n') + m.group(3), pom, flags=re.S)
    with open(POM, 'w') as f:
        f.write(pom)


if __name__ == '__main__':
    main()
