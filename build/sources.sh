#!/usr/bin/env bash
# Gathers the sources the build compiles into target/generated-sources/app:
# every file under src/main/java except those listed in build/left-out.txt (first-commit
# files kept out of the build, see README), plus the stand-ins under stubs/app.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}"
OUT="$TARGET/generated-sources/app"
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$BASEDIR/src/main/java"
grep -v '^\s*\(#\|$\)' "$BASEDIR/build/left-out.txt" | sort -u > "$TARGET/left-out.sorted" || true
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort \
  | comm -23 - "$TARGET/left-out.sorted" | while read -r f; do
    mkdir -p "$OUT/$(dirname "$f")"; cp "$f" "$OUT/$f"
  done
[ -d "$BASEDIR/stubs/app" ] && cp -r "$BASEDIR/stubs/app/." "$OUT/"
echo "sources: $(find "$OUT" -type f | wc -l) files -> $OUT"
