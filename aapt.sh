#!/usr/bin/env bash
# Run by pom.xml (generate-sources): unpacks the AARs that Maven copied to target/aar-files, puts
# their classes where javac and surefire see them, and has Debian's aapt make R for the app and
# each library with res, and the resource APK that Robolectric reads (test_config.properties).
set -e
t=target; mkdir -p $t/aars $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/assets
S=; P=
for a in $t/aar-files/*.aar; do
  d=$t/aars/$(basename $a .aar)
  if [ ! -d $d ]; then
    unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
  fi
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages ${P#:} -I "$1" -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.welbebex.isub\n' \
  $PWD/$t/resources.ap_ $PWD/src/main/AndroidManifest.xml $PWD/$t/assets > $t/test-classes/com/android/tools/test_config.properties
