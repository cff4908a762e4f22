#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts every AAR's classes on the class path,
# compiles src/main/res with the AARs' res folders into R.java and a resources apk with aapt,
# and tells Robolectric where that apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
GEN=$T/generated-sources/r
APK=$T/resources.ap_
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $GEN
res=() pkgs=()
for f in $T/aars/*.aar; do
    aar=$T/aar/$(basename "$f" .aar)
    [ -d "$aar" ] || unzip -qo "$f" -d "$aar"
done
for aar in $T/aar/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "com.lanrelor.mrdc:com.lanrelor.mrdc.teslacore:com.obmerex.collect${pkgs[*]:+:${pkgs[*]}}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $GEN -F $APK --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $APK)
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lanrelor.drws_jsry
PROPS
