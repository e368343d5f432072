#!/usr/bin/env bash
# Runs Debian's aapt over the app's and the AARs' resources (R classes and the resource package for Robolectric),
# puts the AARs' classes on the class path and writes Robolectric's test_config.properties.
set -euo pipefail
B=$1
ROOT=$(pwd)
mkdir -p "$B/aars" "$B/test-aars" "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools" "$B/test-aars/classes"
for a in "$B"/aar-files/*.aar "$B"/test-aar-files/*.aar; do
  d=${a%.aar}; d=${d/aar-files/aars}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
done
res=() pkgs=()
for d in "$B"/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
for j in "$B"/aars/*/classes.jar "$B"/aars/*/libs/*.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$B/classes" -x 'META-INF/*'
done
for j in "$B"/test-aars/*/classes.jar; do
  [ -f "$j" ] && unzip -qo "$j" -d "$B/test-aars/classes" -x 'META-INF/*'
done
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.dralalia.quickanswerlawyer
PROPS
