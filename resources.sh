#!/bin/bash
# Installs Capacitor from npm, puts each AAR's classes in target/classes, and links Capacitor's
# and every AAR's res with the manifest and assets into one APK and its R classes (Debian's aapt2).
set -e
cd "$(dirname "$0")"
npm ci
cap=node_modules/@capacitor/android/capacitor/src/main
out=target/res
rm -rf $out target/r
mkdir -p $out target/classes/com/android/tools
aapt2 compile --dir $cap/res -o $out/capacitor.zip
packages=com.getcapacitor.android
for aar in target/aar/*.aar; do
  dir=$out/$(basename $aar .aar)
  unzip -qo $aar -d $dir
  unzip -qo $dir/classes.jar -d target/classes
  if [ -d $dir/res ]; then
    aapt2 compile --dir $dir/res -o $dir.zip
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
  fi
done
aapt2 link -o $out/app.apk -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml $(printf -- '-R %s ' $out/*.zip) --auto-add-overlay \
  -A src/main/assets -A $cap/assets --java target/r --extra-packages $packages
cat > target/classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/app.apk
android_custom_package=com.norlenix.calculator
END
