#!/bin/sh
# Run by Maven before compiling: puts each AAR's classes on the class path and links the app's,
# Capacitor's and the AARs' resources with aapt v1 into target/resources.ap_ and their R classes.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
res="-S src/main/res -S $cap/res"
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  if [ -d "$d/res" ]; then
    # aapt v1 knows no <id name="x"/> shorthand.
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
mkdir -p target/r
# The app's own R is src/main/java/.../R.java: aapt writes its copy under Capacitor's package.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A $cap/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r \
  --custom-package com.getcapacitor.android --extra-packages "${pkgs#:}" -F target/resources.ap_
