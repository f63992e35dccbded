#!/usr/bin/env bash
# Generates Java for every .proto under <proto-dir> with protoc (Debian's protobuf-compiler).
# Usage: protoc.sh <proto-dir> <out-dir>
# google/protobuf/descriptor.proto (imported by poppy/rpc_option.proto) comes from Debian's
# libprotobuf-dev under /usr/include.
set -euo pipefail
PROTO_DIR=$1
OUT=$2
rm -rf "$OUT"
mkdir -p "$OUT"
[ -d "$PROTO_DIR" ] || exit 0
shopt -s nullglob
files=("$PROTO_DIR"/*.proto)
[ ${#files[@]} -gt 0 ] || exit 0
command -v protoc >/dev/null 2>&1 || { echo "error: protoc not found; apt-get install protobuf-compiler" >&2; exit 1; }
protoc -I"$PROTO_DIR" -I/usr/include --java_out="$OUT" "${files[@]}"
