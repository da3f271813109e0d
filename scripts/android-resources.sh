#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
#  - puts the classes of every AAR on the class path (compile AARs into target/classes,
#    test-only AARs into target/test-classes),
#  - runs Debian's aapt over src/main/res and the AARs' res/ to make R.java for the app and
#    every library package, and a resources apk holding the manifest, resources and assets,
#  - writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$1
repo=$2
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    echo "installing Debian's aapt and android-framework-res"
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

unpack_dir=$target/aar
classes=$target/classes
test_classes=$target/test-classes
gen=$target/generated-sources/aapt
config=$target/generated-test-resources/aapt/com/android/tools
mkdir -p "$unpack_dir" "$classes" "$test_classes" "$gen" "$config"

# <groupId>_<artifactId>-<version> from a path in the local repository
folder_name() {
    local rel=${1#"$repo"/}
    local version artifact group
    version=$(basename "$(dirname "$rel")")
    artifact=$(basename "$(dirname "$(dirname "$rel")")")
    group=$(dirname "$(dirname "$(dirname "$rel")")" | tr / .)
    echo "${group}_${artifact}-${version}"
}

res_args=(-S "$base/src/main/res")
packages=()
compile_aars=$(tr ':' '\n' < "$target/aar-compile.txt")
test_aars=$(tr ':' '\n' < "$target/aar-test.txt")

unpack() {   # aar, classes dir
    local dir
    dir=$unpack_dir/$(folder_name "$1")
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    echo "$dir"
}

for aar in $compile_aars; do
    [ -n "$aar" ] || continue
    dir=$(unpack "$aar" "$classes")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

for aar in $test_aars; do
    [ -n "$aar" ] || continue
    case " $compile_aars " in *"$aar"*) continue ;; esac
    unpack "$aar" "$test_classes" >/dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_args[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$extra" \
    -J "$gen" \
    -F "$target/resources.ap_"

cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dorsanex.coloring
PROPS
