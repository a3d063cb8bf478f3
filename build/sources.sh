#!/usr/bin/env bash
# Gathers the main sources into one folder for kotlinc and javac: src/main/java and the library
# stand-ins in stubs/lib/java, less the files named in the left-out list (one path a line,
# relative to src/main/java; '#' starts a comment). See README, "Left out of the build".
# usage: sources.sh <basedir> <out dir> <left-out list>
set -euo pipefail
basedir=$1 out=$2 list=$3
rm -rf "$out"; mkdir -p "$out"
cp -r "$basedir/src/main/java/." "$out/"
[ -d "$basedir/stubs/lib/java" ] && cp -r "$basedir/stubs/lib/java/." "$out/"
if [ -f "$list" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$list" | while read -r p; do
    if [ -n "$p" ]; then rm -rf "${out:?}/$p"; fi
  done
fi
exit 0
