#!/usr/bin/env bash
# Team helper: runs the tests named by a surefire -Dtest pattern in a build folder of one's own
# (/tmp/t-<name>), so that several can run side by side; prints the outcome and the failures.
# usage: build/test.sh <name> <test pattern> [more mvn args, e.g. -Dapp.log=true]
set -uo pipefail
name=${1:?name}; pattern=${2:?test pattern}; shift 2
cd "$(dirname "$0")/.."
out=/tmp/t-$name; mkdir -p "$out"
# only the test classes named in the pattern (and the harness) are compiled, so that tests others are
# writing at the same time don't stop this run
src=$out/test-src; rm -rf "$src"; mkdir -p "$src/com/drabelia/android"
cp -r src/test/java/com/drabelia/android/host "$src/com/drabelia/android/"
for cls in $(echo "$pattern" | tr ',' ' ' | sed 's/#[^ ]*//g'); do
  find src/test/java -name "$cls.java" -exec cp --parents {} "$out/" \;
done
[ -d "$out/src/test/java" ] && cp -r "$out/src/test/java/." "$src/" && rm -rf "$out/src"
mvn -B -o test -Dbuild.dir="$out" -Dtest.src.dir="$src" -Dtest="$pattern" -Dsurefire.failIfNoSpecifiedTests=false "$@" > "$out/mvn.log" 2>&1
rc=$?
grep -E '^\[ERROR\].*\.(java|kt)|Tests run:|BUILD' "$out/mvn.log" | head -40
for f in "$out"/surefire-reports/*.txt; do
  [ -f "$f" ] && grep -q '<<<' "$f" && sed -n '/<<< \(ERROR\|FAILURE\)!/,+15p' "$f" | grep -v '^\s*at \(org.junit\|org.robolectric\|java.base\|jdk.internal\)' | head -60
done
echo "exit $rc; full log: $out/mvn.log (app log with -Dapp.log=true)"
