#!/bin/bash
# Run by Maven (generate-sources): jetifies the support-library AARs, unpacks every AAR's classes into
# target/classes (test AARs into target/test-classes) and compiles the app's resources with those of the
# libraries into R classes (target/generated-sources/r) and the resource apk Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
CP=$(ls $T/jetifier/*.jar | tr '\n' :)
for a in $T/aar-support/*.aar; do
  [ -f $T/aar/jetified-$(basename $a) ] || java -cp "$CP" build/Jetify.java "$a" $T/aar/jetified-$(basename $a)
done
unpack() { # aar, classes dir
  local d=$T/aar-x/$(basename "$1" .aar)
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(-S src/main/res)
PKGS=()
for a in $T/aar/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar-x/$(basename "$a" .aar)
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $T/aar-test/*.aar; do unpack "$a" $T/test-classes; done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
EOT
