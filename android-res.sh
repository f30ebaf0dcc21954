#!/bin/bash
# Run by exec-maven-plugin in generate-sources, from the project's base directory, after
# maven-dependency-plugin has copied every AAR dependency (and FirebaseUI's two AARs) to
# target/aars/. It
#  1. unpacks each AAR and extracts its classes.jar (and libs/*.jar) into target/classes,
#     the first entry of the compile and test class paths (for kotlinc and javac alike);
#  2. runs aapt (v1, Debian's) once over the app's res and every AAR's res, giving
#     target/resources.ap_ and an R.java for the app and for each AAR package with resources;
#  3. writes com/android/tools/test_config.properties, which points Robolectric at them.
set -euo pipefail
shopt -s nullglob
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res

for aar in $T/aars/*.aar; do
  rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
for jar in $T/aars/*/classes.jar $T/aars/*/libs/*.jar; do
  unzip -qo "$jar" -d $T/classes
done

# aapt v1 knows neither aapt2's <id name=".."/> shorthand, nor a format on an android: attr,
# nor a reference to an id that is declared further down the same layout
find $T/aars/*/res -path '*/values*/*.xml' -exec sed -i \
  -e 's#<id name=#<item type="id" name=#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $T/aars/*/res -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

res=(-S src/main/res)   # the app's own resources first: they win over the libraries'
pkgs=()
for aar in $T/aars/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  [ -s "$aar/R.txt" ] && pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_
# the javadoc is 4/5 of the ~60 MB of R.java: dropping it halves javac's time
find $T/generated-sources/r -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
