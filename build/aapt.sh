#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in $1/aars, puts their classes on the classpath
# ($1/classes), and runs Debian's aapt over the app's and the libraries' resources: R.java for the
# app and every library package with resources, the resource APK, and the test_config.properties
# through which Robolectric finds both.
set -euo pipefail
out=$(cd "$1" && pwd)
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
stamp="$out/aapt.stamp"
if [ -f "$stamp" ] && [ -z "$(find "$top/src/main/res" "$top/src/main/AndroidManifest.xml" "$out/aars" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools" "$out/aar-ids/values"
res=(-S "$top/src/main/res")
packages=()
for aar in "$out"/aars/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know three aapt2-only forms: <id name=".."/>, format= on android:
    # attributes in declare-styleable, and forward @id references (declared below as id items).
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '"@id/[A-Za-z0-9_]+"' "$out"/aar/*/res/layout* 2>/dev/null | sort -u | sed -E 's#"@id/(.*)"#<item type="id" name="\1"/>#'
  echo '</resources>'
} > "$out/aar-ids/values/ids.xml"
res+=(-S "$out/aar-ids")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=lanvito.buddy
PROPS
touch "$stamp"
