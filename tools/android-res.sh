#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar-files/<scope>/,
# puts their classes.jar (+ libs/*.jar) on the class path (target/classes for compile scope,
# target/test-classes for test scope) and runs aapt over app + AAR resources, generating R.java
# for the app and every library package, plus the binary resource APK Robolectric loads.
# usage: android-res.sh <basedir> <builddir>
set -euo pipefail
B=$1; T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aars"
for scope in compile test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in "$T"/aar-files/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aars/$scope/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$dest"
    done
  done
done

pkgs=(com.lw.internalmarkiting); res=(-S "$B/src/main/res")
for d in "$T"/aars/compile/*/; do
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.daldenix.screencallerid.themecaller' | paste -sd: -)
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
echo "android-res: $(ls "$T"/aars/compile | wc -l) AARs, R for: com.daldenix.screencallerid.themecaller:$extra"
