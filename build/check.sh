#!/usr/bin/env bash
# Team helper: compiles the whole tree (less the older twins, the first part of
# build/left-out.txt) into /tmp/check-<name>, and prints the compiler errors only.
# If kotlinc fails, javac is run by hand over the Java files so that their errors show too.
# usage: build/check.sh <name>
set -uo pipefail
name=${1:?name}; cd "$(dirname "$0")/.."
out=/tmp/check-$name; mkdir -p "$out"
sed '/^## not compiling yet/,$d' build/left-out.txt > "$out/twins.txt"
mvn -B -o -q compile -Dbuild.dir="$out" -Dleftout.file="$out/twins.txt" > "$out/mvn.log" 2>&1
rc=$?
grep -E '^\[ERROR\]|^e: |^ERROR|symbol:|location:|aapt|error:|^\s+\S.*\^$' "$out/mvn.log" | grep -v 'To see the full stack\|Re-run Maven\|For more information\|Help 1\|-> \[Help\|^\[ERROR\] *$' | head -3000 > "$out/errors.txt"
if grep -q 'kotlin-maven-plugin' "$out/mvn.log" && [ $rc -ne 0 ] && ! grep -q 'maven-compiler-plugin' "$out/mvn.log"; then
  echo "== kotlinc failed; javac run by hand over the Java files (Kotlin classes will be missing) ==" >> "$out/errors.txt"
  if [ ! -f "$out/cp.txt" ] || [ pom.xml -nt "$out/cp.txt" ]; then
    mvn -o -q dependency:build-classpath -Dmdep.outputFile="$out/cp.txt" -Dbuild.dir="$out" > /dev/null 2>&1
  fi
  find "$out/src-main" "$out/generated-sources/aapt" -name '*.java' > "$out/javafiles.txt"
  mkdir -p "$out/javac-out"
  javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$out/javac-out" \
    -cp "$out/classes:$(cat "$out/cp.txt")" @"$out/javafiles.txt" 2>&1 | grep -v '^Note:' >> "$out/errors.txt"
fi
sed -i "s#$out/src-main/#src/main/java/#g" "$out/errors.txt"
echo "exit $rc; $(grep -cE '^\[ERROR\].*\.(java|kt)|^e: |\.java:[0-9]+: error' "$out/errors.txt") error lines; full list: $out/errors.txt"
head -c 20000 "$out/errors.txt"
