#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied to
# target/aar, puts their classes on the class paths, and has aapt make R.java and the
# resource table that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: where their classes go
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        [ -d "$dir" ] && continue
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    done
    return 0
}
unpack $target/aar/main $target/classes
unpack $target/aar/test $target/test-classes
# Names API 31 attributes that API 29's framework-res lacks; it only maps the platform splash screen.
rm -rf $target/aar/main/core-splashscreen-*/res/values-v31

apk=$target/resources.ap_
if [ ! -f $apk ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $apk | head -n 1)" ]; then
    libraries=() packages=()
    for dir in $target/aar/main/*/; do
        [ -d "$dir/res" ] && libraries+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    done
    mkdir -p $target/generated-sources/r
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libraries[@]}" \
        -I $framework --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J $target/generated-sources/r -F $apk
fi

config=$target/test-classes/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$apk
android_custom_package=com.i.am.karnevale.subify.subscription.manager
PROPERTIES
