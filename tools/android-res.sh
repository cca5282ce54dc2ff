#!/usr/bin/env bash
# Turns the AARs Maven resolved into what javac/kotlinc/Robolectric use, and runs Debian's aapt (v1)
# over the app's res and the AARs' res.
#   $1 project basedir   $2 main AAR list   $3 all AARs incl. test scope (dependency:build-classpath files)
#   env R_PACKAGE: write the app's R under this package (aapt --custom-package); R_EXTRA: more R packages
# Outputs: target/classes (main AAR classes), target/test-classes (test-only AAR classes),
#   target/generated-sources/r (R.java), target/resources.ap_ (what Robolectric loads),
#   target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
cd "$1"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
IFS=: read -r -a MAIN < "$2" || true
IFS=: read -r -a ALL < "$3" || true
RES=(-S src/main/res)
PKGS=(${R_EXTRA:-})
for aar in "${ALL[@]}"; do
  [ -n "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  out="$T/test-classes"; main=no
  if [[ " ${MAIN[*]} " == *" $aar "* ]]; then out="$T/classes"; main=yes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
  done
  [ $main = yes ] || continue
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand that aapt v1 rejects: <id name="x"/> -> <item type="id" name="x"/>
    { grep -rl '<id ' "$d/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    # aapt v1 rejects a format restated on a framework attribute and a layout's forward @id/ reference
    { grep -rlE '<attr format="[^"]*" name="android:' "$d/res" || true; } | xargs -r sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'
    { grep -rl '"@id/' "$d/res" --include='*.xml' || true; } | xargs -r sed -i 's#"@id/#"@+id/#g'
    # android:lStar (API 31) is unknown to the API 29 framework-res
    { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i -E '/<attr name="android:lStar"[^>]*\/>/d; s# android:lStar="[^"]*"##g'
    RES+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${RES[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} \
  ${R_PACKAGE:+--custom-package "$R_PACKAGE"} \
  -F "$T/resources.ap_"
# androidx.core's classes read ColorStateListItem_android_lStar: point it at the app attribute lStar
for r in $(grep -rl 'ColorStateListItem_lStar' "$T/generated-sources/r"); do
  grep -q ColorStateListItem_android_lStar "$r" || sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar = \3;#' "$r"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
