#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin has copied every AAR to target/aars/*.aar.
#  1. unzips each AAR to target/aars/<name>/ and its classes.jar (and libs/*.jar) into target/classes,
#     so that kotlinc, javac and surefire see them;
#  2. runs aapt on src/main/res plus every AAR's res/, writing R.java for the app and each library package,
#     and target/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
set -euo pipefail
base=$1; target=$2; pkg=$3
aars=$target/aars; classes=$target/classes; gen=$target/generated-sources/r
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "build-res.sh: needs aapt and $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$classes" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")   # the first -S wins over the later ones
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=()
rm -rf "$aars"/*/
for aar in "$aars"/*.aar; do
  d=${aar%.aar}/
  unzip -qo "$aar" -d "$d" && rm "$aar"   # copy-dependencies copies it again next build: no stale versions
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$classes"
  done
  if [ -d "$d"res ]; then
    # aapt2-era values that aapt1 rejects: <id name=".."/>, and format="" on android: attrs in declare-styleable
    find "$d"res -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt1 wants @+id at an id's first use in a file: aapt2-era layouts may reference it before
    find "$d"res \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -name '*.xml' \
      -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "${d}res")
  fi
  [ -d "$d"assets ] && assets+=(-A "${d}assets")
  if [ -s "$d"R.txt ]; then   # the library has resources, so its code may read its own R class
    extra+=("$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)")
  fi
done
extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" "${assets[@]}" -J "$gen" --extra-packages "$extra_csv" \
  -F "$target/resources.ap_"

# binary resources mode reads resources and assets from the .ap_
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$pkg
PROPS
