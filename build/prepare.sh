#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs onto the class path, links the
# resources with Debian's aapt v1 into R classes and a resource apk, rewrites the Kotlin Android
# Extensions plugin for the unshaded compiler, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=()
pkgs=()
for a in $T/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 reads neither <id name=".."/> nor format= on android: attrs in a styleable.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/xtvmanager.ap_
java -cp $T/tools/asm.jar:$T/tools/asm-commons.jar build/Remap.java \
    $T/tools/kotlin-android-extensions.jar $T/tools/kotlin-android-extensions-remapped.jar
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/xtvmanager.ap_
android_custom_package=com.valvolio.xtvmanager
PROPS
