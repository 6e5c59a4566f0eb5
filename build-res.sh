#!/bin/bash
# Runs in Maven's generate-sources phase: unpacks the androidx AARs that maven-dependency-plugin
# copied into target/aars, puts their classes into target/classes (the tests' AARs into
# target/test-classes), and runs Debian's aapt over
# the app's and the AARs' resources to make R.java and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
OUT=target
rm -rf "$OUT/aar" "$OUT/generated-sources/r"
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/generated-sources/r"
res_args=()
packages=()
for aar in "$OUT"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$OUT/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$OUT/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt1 does not know aapt2's short form <id name="x"/>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test) go to the tests' class path
mkdir -p "$OUT/test-classes"
for aar in "$OUT"/test-aars/*.aar; do
  [ -f "$OUT/aars/$(basename "$aar")" ] && continue
  unzip -q -o "$aar" classes.jar -d "$OUT/aar/test"
  unzip -q -o "$OUT/aar/test/classes.jar" -d "$OUT/test-classes"
done
packages+=(com.zennevio.jsfountain)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$OUT/generated-sources/r" -F "$OUT/qyt.ap_" \
  --extra-packages "$extra"
