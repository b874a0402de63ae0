#!/usr/bin/env bash
# Run by Maven before compiling: puts the classes of each AAR on the class path, makes R
# and the resource APK with Debian's aapt from src/main/res and the AARs' res/, and tells
# Robolectric where they are.
set -euo pipefail
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"
res=()
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}/
    if [ ! -d "$aar" ]; then unzip -qo "$file" -d "$aar"; fi
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    package=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$package" in
        # The support library's res clashes with androidx's: only its classes are used.
        android.support.*|android.arch.*) continue ;;
    esac
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$package")
    fi
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=in.radios
PROPERTIES
