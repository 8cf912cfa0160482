#!/usr/bin/env bash
# Run by the Maven build (generate-sources) from the root, with the build dir (target) as $1.
# Unpacks the AARs that Maven copied to <build dir>/aar-files: classes.jar and libs/*.jar into
# <build dir>/classes (the compile and test class path), res/ to aapt. Then makes R for the
# app, its two other packages and every AAR with resources, and the resources APK that
# Robolectric reads.
set -euo pipefail
build=${1:-target}
aars=$build/aars
out=$build/generated-sources/r
mkdir -p "$out" "$aars" "$build/classes"
for aar in "$build"/aar-files/*.aar; do
  dir="$aars/$(basename "$aar" .aar)"
  [ -d "$dir" ] && continue
  unzip -qo "$aar" -d "$dir"
  # aapt 1 refuses a format on a framework attribute that a styleable only names
  [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' \
    -exec sed -i -E 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' {} +
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$build/classes"
  done
done
extra=com.lorratix.adfactory:com.galralix.test
res_args=(-S src/main/res)
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    extra="$extra:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out" --extra-packages "$extra" -F "$build/resources.ap_"
