#!/usr/bin/env bash
# Builds the app outside Gradle (run by Maven in the compile phase, after the dependency plugin has put
# the AARs in target/aars and the jars' class path in target/classpath.txt):
#  1. unpacks each AAR; the support library's classes go to target/classes, androidx.test's to target/test-libs;
#  2. builds the asset databases (client_data.db, gps_data.db) from their schemas in src/main/assets-src/*.sql; runs Debian's aapt over src/main/res and the AARs' res folders: R (and the libraries' R classes)
#     into target/generated-sources/r, the resource package into target/resources.ap_;
#  3. compiles src/main/java, stubs/java and R with javac, leaving out the files named in
#     build/excluded.txt (not compiling yet) and build/out-of-build.txt (kept out for good, see README).
#     -sourcepath points at an empty folder so javac pulls no excluded file back in.
# `bash build/compile.sh --all` compiles every file but those kept out for good (the profile that counts what is left): the errors go to
# target/all/errors.txt (or $ALL_OUT/errors.txt), a count per file to errors-by-file.txt beside it.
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
# the asset database client_data.db is built from its readable schema
mkdir -p $T/assets; [ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
for sql in src/main/assets-src/*.sql; do
  db=$T/assets/$(basename "$sql" .sql).db; rm -f "$db.tmp"
  python3 -c 'import sqlite3, sys; c = sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2], encoding="utf-8").read()); c.commit()' \
    "$db.tmp" "$sql" && mv "$db.tmp" "$db"
done
assets=(-A $T/assets)
# R goes to a folder of its own in --all mode, so that runs side by side don't disturb each other
if [ "${1:-}" = "--all" ]; then RDIR=$(mktemp -d); APK=$RDIR/resources.ap_; else RDIR=$T/generated-sources/r; APK=$T/resources.ap_; fi
rm -rf $RDIR; mkdir -p $RDIR
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" "${assets[@]}" -J $RDIR -F $APK
find $RDIR -name '*.java' | sort > $RDIR.sources

CP="$(cat $T/classpath.txt):$T/classes"
listed() { sed -e 's/#.*//' -e 's/[[:space:]]*$//' build/excluded.txt build/out-of-build.txt | grep -v '^$' | sort -u; }
SRCS=$(mktemp); find src/main/java stubs/java -name "*.java" | sort > $SRCS
JAVAC=(javac -encoding UTF-8 -source 8 -target 8 -nowarn -Xlint:none -Xlint:-options -proc:none -implicit:none
       -Xmaxerrs 100000 -sourcepath $T/empty -cp "$CP")

if [ "${1:-}" = "--all" ]; then
  A=$(mktemp -d); O=${ALL_OUT:-$T/all}; mkdir -p $O
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' build/out-of-build.txt | grep -v '^$' | sort -u > $A/out.txt || true
  comm -23 $SRCS $A/out.txt | cat - $RDIR.sources > $A/sources-all.txt
  "${JAVAC[@]}" -d $A @$A/sources-all.txt > $O/errors.txt 2>&1 || true
  grep -E '^[^ ]+\.java:[0-9]+: error' $O/errors.txt | cut -d: -f1 | sort | uniq -c | sort -rn > $O/errors-by-file.txt || true
  rm -rf $A $RDIR $RDIR.sources
  echo "files with errors: $(wc -l < $O/errors-by-file.txt); errors: $(grep -c ': error' $O/errors.txt || true) ($O/errors.txt)"
  exit 0
fi

listed > $T/excluded-sorted.txt
comm -23 $SRCS $T/excluded-sorted.txt | cat - $RDIR.sources > $T/sources.txt
echo "compiling $(wc -l < $T/sources.txt) files ($(wc -l < $T/excluded-sorted.txt) left out)"
"${JAVAC[@]}" -d $T/classes @$T/sources.txt
