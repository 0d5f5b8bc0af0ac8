#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR and apklib libraries copied to target/libs,
# puts their classes on the class path, and has Debian's aapt make R and the resource package.
set -eu
t=target; gen=$t/generated-sources/android
mkdir -p $gen $t/classes $t/test-classes/com/android/tools
res=(); pkgs=()
for f in $t/libs/*.aar $t/libs/*.apklib; do
  d=${f%.*}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -d "$d/src" ] && cp -r "$d/src/." $gen/
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ] || [ -d "$d/src" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J $gen -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
