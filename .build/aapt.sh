#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res for aapt),
# makes the R classes and the resource package with Debian's aapt, and writes Robolectric's
# test_config.properties. Called by the pom in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=com.veldavio.common:com.veldavio.payservice
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  fi
  case "$aar" in */test-aars/*) continue;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -d "$T/classes" -x "META-INF/*" || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$pkgs" -F "$T/resources.ap_"
# The stub server's certificate names the hosts of stubs/hosts: a changed list makes it anew.
for f in "$T"/stub-keystore.jks "$T"/stub-truststore.jks; do
  [ stubs/hosts -nt "$f" ] && rm -f "$T"/stub-keystore.jks "$T"/stub-truststore.jks
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.veldavio.standard
android_merged_assets=$PWD/src/main/assets
PROPS
