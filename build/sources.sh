#!/bin/bash
# Copies src/main/java and stubs/ (less stubs/host, the Robolectric-side stand-ins compiled with the tests)
# into target/src-build, leaving out the files that build/not-yet.txt
# lists (paths relative to the project, one a line; '#' starts a comment). Usage: sources.sh BASEDIR TARGETDIR
set -euo pipefail
BASE="$1"; T="$2"; OUT="$T/src-build"
rm -rf "$OUT"; mkdir -p "$OUT"
for root in src/main/java stubs; do
  [ -d "$BASE/$root" ] && cp -r "$BASE/$root/." "$OUT/"
done
rm -rf "$OUT/host"
if [ -f "$BASE/build/not-yet.txt" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/build/not-yet.txt" | while read -r f; do
    [ -n "$f" ] || continue
    rel="${f#src/main/java/}"; rel="${rel#stubs/}"
    rm -f "$OUT/$rel"
  done
fi
