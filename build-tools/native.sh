#!/usr/bin/env bash
# Builds each stand-in under <native-dir>/<name>/ (C files) into <out-dir>/lib<name>.so with gcc,
# so that System.loadLibrary("<name>") finds it through java.library.path.
# Usage: native.sh <native-dir> <out-dir>
set -euo pipefail
SRC=$1
OUT=$2
mkdir -p "$OUT"
[ -d "$SRC" ] || exit 0
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
shopt -s nullglob
for dir in "$SRC"/*/; do
  name=$(basename "$dir")
  sources=("$dir"*.c)
  [ ${#sources[@]} -gt 0 ] || continue
  gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT/lib$name.so" "${sources[@]}" -lpthread
done
