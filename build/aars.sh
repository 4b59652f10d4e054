#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes), and links the app's and the libraries' resources with Debian's aapt
# into R (target/generated-sources/r) and the binary resources that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
res=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        # aapt v1 rejects these forms; see ../shared/ANDROID-BUILD.md
        if [ -f "$dir/res/values/values.xml" ]; then
            sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' "$dir/res/values/values.xml"
        fi
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} + 2>/dev/null || true
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$target/autoprint.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/autoprint.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ru.a402d.autoprint
EOF
