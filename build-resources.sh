#!/usr/bin/env bash
# Called by pom.xml in generate-sources, from target/: unpacks each AAR that
# copy-dependencies put in target/aar, puts its classes on the class path, and makes R and the
# resource apk with aapt from the app's resources and the AARs'. Robolectric reads that apk and
# the manifest through com/android/tools/test_config.properties.
# Arguments: the project's folder, Android's framework-res.apk.
set -e
base=$1
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=""
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I "$2" -J generated-sources/r -F resources.apk \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.apk" \
  "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
