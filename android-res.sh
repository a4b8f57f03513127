#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks
# the AARs' classes into target/classes (main) or target/test-classes (test only), then makes R
# for the app and every AAR package, and the resource apk that Robolectric reads, with aapt.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/tmp" "$target/generated-sources/r"
res=()
pkgs=()
for scope in main test; do
  out=classes
  [ "$scope" = test ] && out=test-classes
  while read -r aar; do
    x="$target/aar/x/$(dirname "${aar#"$target/aar/$scope/"}")"
    [ "$scope" = test ] && [ -d "$x" ] && continue
    rm -rf "$x"
    mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/$out" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
    if [ "$scope" = main ]; then
      pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then res+=(-S "$x/res"); fi
    fi
  done < <(find "$target/aar/$scope" -name '*.aar' | sort)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --custom-package pam.i42.de.pamapp --extra-packages "$extra" \
  -F "$target/pamapp.ap_"
