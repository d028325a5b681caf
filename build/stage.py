#!/usr/bin/env python3
"""Recomputes build/excluded.txt: the files that don't compile yet with what exists.
Starts from every file under src/main/java and stubs/java less build/out-of-build.txt, compiles, leaves out
each file that has an error, and repeats until the rest compiles. Run after `mvn initialize`
(it needs target/classpath.txt and a first run of build/compile.sh for R and the AAR classes).
`--print` prints the list instead of writing it."""
import os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
def listed(path):
    out = set()
    if os.path.exists(path):
        for line in open(path):
            line = line.split('#')[0].strip()
            if line:
                out.add(line)
    return out
keep_out = listed('build/out-of-build.txt')
sources = sorted(os.path.join(d, f) for root in ('src/main/java', 'stubs/java') for d, _, fs in os.walk(root)
                 for f in fs if f.endswith('.java'))
r_sources = sorted(os.path.join(d, f) for d, _, fs in os.walk('target/generated-sources/r') for f in fs)
cp = open('target/classpath.txt').read().strip() + ':target/aar-classes-only'
if not os.path.isdir('target/aar-classes-only'):
    subprocess.run('mkdir -p target/aar-classes-only && for j in target/aar/*/classes.jar; do case "$j" in target/aar/androidx.*) ;; *) unzip -q -o "$j" -d target/aar-classes-only;; esac; done', shell=True, check=True)
excluded = set()
err = re.compile(r'^(\S+\.java):\d+: error')
while True:
    todo = [s for s in sources if s not in keep_out and s not in excluded]
    tmp = tempfile.mkdtemp()
    with open(tmp + '/sources.txt', 'w') as f:
        f.write('\n'.join(todo + r_sources) + '\n')
    p = subprocess.run(['javac', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-nowarn', '-Xlint:none',
                        '-Xlint:-options', '-proc:none', '-implicit:none', '-Xmaxerrs', '100000', '-sourcepath',
                        'target/empty', '-cp', cp, '-d', tmp, '@' + tmp + '/sources.txt'],
                       capture_output=True, text=True)
    bad = {m.group(1) for line in p.stdout.splitlines() + p.stderr.splitlines() for m in [err.match(line)] if m}
    subprocess.run(['rm', '-rf', tmp])
    print(f'{len(todo)} compiled, {len(bad)} with errors', file=sys.stderr)
    if p.returncode == 0 or not bad:
        break
    excluded |= bad
if '--print' in sys.argv:
    print('\n'.join(sorted(excluded)))
    sys.exit(0)
with open('build/excluded.txt', 'w') as f:
    f.write('# Files that do not compile yet (written by build/stage.py; the work of the open issues shrinks it)\n')
    f.write('\n'.join(sorted(excluded)) + '\n')
print(f'excluded: {len(excluded)}; in the build: {len(sources) - len(excluded) - len(keep_out)}')
