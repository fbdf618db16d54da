#!/bin/bash
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=""; res=""
for f in $T/aar/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -qo ../$n.aar); done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && (d2=$PWD/$d; cd $T/classes && unzip -qo "$d2/classes.jar")
  case "$d" in *support-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g'
    res="$res -S $d/res"; pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res --extra-packages ${pkgs#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evrolia.ustaz_abubeker_ahmed
P
