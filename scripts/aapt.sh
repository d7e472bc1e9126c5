#!/usr/bin/env bash
# Called by the build (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar (main ones into target/classes, test-only ones into target/test-classes), then runs
# aapt (v1) once: R classes for the app and each main AAR, and target/app.ap_ for Robolectric.
set -euo pipefail
target=$1
gen=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/aar/unpacked" "$gen"
res=(-S src/main/res)
pkgs=()
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/unpacked/$name"
  out="$target/test-classes"
  [ -f "$target/aar/main/$name.aar" ] && out="$target/classes"
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ "$out" = "$target/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$extra" -0 ttf -J "$gen" -F "$target/app.ap_"
