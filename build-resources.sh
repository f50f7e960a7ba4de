#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to $1,
# puts their classes on the class path (androidx.test's on the test class path, for Robolectric),
# and makes R and the resource table target/app.ap_ with aapt against framework-res $2.
set -e
aars=$1
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  case $name in androidx.test*) out=target/test-classes ;; *) out=target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
  done
  # androidx.core and androidx.coordinatorlayout hold the same resources
  case $name in com.android.support.support-compat|com.android.support.coordinatorlayout) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$2" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.v7.cardview:android.support.coordinatorlayout:androidx.core:androidx.coordinatorlayout:com.google.android.gms.base:com.google.android.gms.common \
  -J target/generated-sources/r -F target/app.ap_
# Robolectric finds the app's resources and manifest through this file on the test class path
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=tech.dravalin.societyapp\n' \
  "$PWD/target/app.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
