#!/usr/bin/env bash
# Builds the app outside Gradle (run by Maven in the compile phase, after the dependency plugin has put
# the AARs in target/aars and the jars' class path in target/classpath.txt):
#  1. unpacks each AAR; the support library's classes go to target/classes, androidx.test's to target/test-libs;
#  2. runs Debian's aapt over src/main/res and the AARs' res folders: R (and the libraries' R classes)
#     into target/generated-sources/r, the resource package into target/resources.ap_;
#  3. compiles src/main/java, stubs/java and R with javac, leaving out the files named in
#     build/excluded.txt (not compiling yet) and build/out-of-build.txt (kept out for good, see README).
#     -sourcepath points at an empty folder so javac pulls no excluded file back in.
# `bash build/compile.sh --all` compiles every file (the profile that counts what is left): the errors go to
# target/all/errors.txt, a count per file to target/all/errors-by-file.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-libs $T/generated-sources/r $T/empty

res_args=() ; pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      case "$n" in
        androidx.*) unzip -q -o "$d/classes.jar" -d $T/test-libs ;;
        *) unzip -q -o "$d/classes.jar" -d $T/classes ;;
      esac
    fi
  fi
  case "$n" in androidx.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" "${assets[@]}" -J $T/generated-sources/r -F $T/resources.ap_

CP="$(cat $T/classpath.txt):$T/classes"
listed() { sed -e 's/#.*//' -e 's/[[:space:]]*$//' build/excluded.txt build/out-of-build.txt | grep -v '^$' | sort -u; }
find src/main/java stubs/java -name '*.java' | sort > $T/all-sources.txt
find $T/generated-sources/r -name '*.java' | sort > $T/r-sources.txt
JAVAC=(javac -encoding UTF-8 -source 8 -target 8 -nowarn -Xlint:none -Xlint:-options -proc:none -implicit:none
       -Xmaxerrs 100000 -sourcepath $T/empty -cp "$CP")

if [ "${1:-}" = "--all" ]; then
  A=$(mktemp -d); mkdir -p $T/all
  cat $T/all-sources.txt $T/r-sources.txt > $A/sources-all.txt
  "${JAVAC[@]}" -d $A @$A/sources-all.txt > $T/all/errors.txt 2>&1 || true
  grep -E '^[^ ]+\.java:[0-9]+: error' $T/all/errors.txt | cut -d: -f1 | sort | uniq -c | sort -rn > $T/all/errors-by-file.txt || true
  rm -rf $A
  echo "files with errors: $(wc -l < $T/all/errors-by-file.txt); errors: $(grep -c ': error' $T/all/errors.txt || true) (target/all/errors.txt)"
  exit 0
fi

listed > $T/excluded-sorted.txt
comm -23 $T/all-sources.txt $T/excluded-sorted.txt | cat - $T/r-sources.txt > $T/sources.txt
echo "compiling $(wc -l < $T/sources.txt) files ($(wc -l < $T/excluded-sorted.txt) left out)"
"${JAVAC[@]}" -d $T/classes @$T/sources.txt
