#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs Debian's aapt
# over the app's and the AARs' resources: R classes in target/generated-sources/r, resources in
# target/resources.ap_, and the test config that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar $t/test-aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case "$aar" in
    $t/test-aars/*) out=$t/test-classes ;;
    *picasso-*|*/library-3.4.0.aar) out= ;;  # rewritten to androidx by the pom's jarjar step
    *) out=$t/classes ;;
  esac
  if [ -n "$out" ]; then
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true; done
  fi
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name=...>, format= on android: attrs and forward @id/ references
    find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/g; s/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.welbeza.niemphatngungon
PROPS
