#!/usr/bin/env bash
# Android glue for the Maven build, run in generate-sources after maven-dependency-plugin has
# copied the AARs to target/aar-files/{main,test}:
#   build-res.sh <basedir> <build-dir> <app-package>
# 1. unpacks each AAR; its classes go to target/classes (test AARs: target/test-classes)
# 2. Debian's aapt links src/main/res and every AAR's res/ against framework-res.apk: R.java for
#    the app and every library package, compiled resources in target/resources.ap_
# 3. tells Robolectric where the manifest and resources are (test_config.properties)
set -euo pipefail
BASEDIR=$1 TARGET=$2 APP_PACKAGE=$3
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/resources.ap_
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
    echo "build-res.sh: needs apt-get install aapt android-framework-res" >&2; exit 1
fi

unpack_aars() {   # <dir of .aar files> <unpack root> <classes destination>
    local f d j
    mkdir -p "$2" "$3"
    for f in "$1"/*.aar; do
        [ -f "$f" ] || continue
        d=$2/$(basename "$f" .aar)
        [ -f "$d/.unpacked" ] && [ ! "$f" -nt "$d/.unpacked" ] && continue
        rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$3" -x 'META-INF/*'
        done
        touch "$d/.unpacked"
    done
}
unpack_aars "$TARGET/aar-files/main" "$TARGET/aars" "$TARGET/classes"
unpack_aars "$TARGET/aar-files/test" "$TARGET/test-aars" "$TARGET/test-classes"

res_args=(-S "$BASEDIR/src/main/res")
packages=()
for d in "$TARGET"/aars/*/; do
    d=${d%/}
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK_RES" \
    "${res_args[@]}" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)" \
    -J "$GEN" -F "$APK"

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
