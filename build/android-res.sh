#!/bin/bash
# Maven has no Android plugin: this unpacks the AARs that maven-dependency-plugin listed, puts
# their classes on the class paths, and makes R and the resource table with Debian's aapt.
set -e
T=target
rm -rf $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
unpack() { # AAR list, classes folder
  for aar in $(tr ':' ' ' < $1); do
    d=$T/aar/$(basename $aar .aar)
    [ -d $d ] && continue
    unzip -qo $aar -d $d
    for jar in $d/classes.jar $d/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d $2; done
    # aapt v1 reads no aapt2-only forms
    [ -d $d/res ] && find $d/res -name '*.xml' -exec sed -i -E \
      's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g; s#(<attr) format="[^"]*" (name="android:)#\1 \2#g; s#"@id/#"@+id/#g' {} +
  done
}
unpack $T/aars-main.txt $T/classes
unpack $T/aars-test.txt $T/test-classes
res=$(for d in $T/aar/*/res; do echo "-S $d"; done)
# Every library package whose bytecode reads its own R
pkgs=$(grep -rhoaE --include='*.class' '[a-z][a-z0-9_]*(/[a-zA-Z0-9_]+)*/R\$[a-z]+' $T/classes | sed 's#/R\$.*##; s#/#.#g' \
  | grep -v '^ru\.addons\.master$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ru.addons.master\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
