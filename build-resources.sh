#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, runs Debian's aapt over the app's and the AARs' resources (R classes and
# target/resources.ap_ for Robolectric) and puts each AAR's classes.jar on the class path.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/aapt"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes"

resdirs=()
packages=()
for kind in main test; do
  for aar in "$T/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
      unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    fi
    [ "$kind" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 knows <item type="id">, not aapt2's <id name="x"/>.
      find "$dir/res" -path '*/values*' -name '*.xml' \
        -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      resdirs+=(-S "$dir/res")
    fi
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
