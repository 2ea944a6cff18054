#!/bin/sh
# Run by Maven (generate-sources) after maven-dependency-plugin copied every .aar dependency into target/aar:
# their classes go into target/classes, aapt makes R for the app and each library package and resources.ap_,
# and test_config.properties tells Robolectric where the manifest and resources.ap_ are.
set -e
T=target; S=; P=
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d; rm $f
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes; fi
  [ -n "$(ls -A $d/res 2>/dev/null)" ] || continue
  S="$S -S $d/res"; P="$P:$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' $d/AndroidManifest.xml)"
done
rm -rf $T/r; mkdir -p $T/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
printf 'android_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_resource_apk=%s/%s/resources.ap_\n' \
  "$PWD" "$PWD" $T > $T/test-classes/com/android/tools/test_config.properties
