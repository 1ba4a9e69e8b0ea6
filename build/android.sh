#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar on the class path, jetifies the ones still on the
# support library, and makes R and the resource package (with Robolectric's test config) with aapt.
# Usage: build/android.sh JETIFIER_CLASS_PATH
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
out=target/aar/unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes/com/android/tools target/generated-sources/r

# Counts rather than grep -q, which would cut the pipe short under pipefail.
uses() { [ "$(unzip -p "$1" | grep -ac "$2")" != 0 ]; }

res_args=()
packages=()
for aar in target/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Only an AAR that uses android.support and nothing of androidx is jetified.
    if [ -f "$dir/classes.jar" ] && uses "$dir/classes.jar" 'android/support/' && ! uses "$dir/classes.jar" 'androidx/'; then
        java -cp "$1" build/Jetify.java "$aar" "$out/$name-jetified.aar"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$out/$name-jetified.aar" -d "$dir"
    fi
    if [ -f "target/aar/main/$name.aar" ]; then classes=target/classes; else classes=target/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt knows neither aapt2's <id name=".."/> shorthand nor API 31's android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_

# androidx.core reads this field on API 31+; it stands at ColorStateListItem_lStar's index.
find target/generated-sources/r -name R.java -exec sed -i \
    's#^\(\s*\)public static final int ColorStateListItem_lStar\s*=\s*\([0-9]*\);#&\n\1public static final int ColorStateListItem_android_lStar=\2;#' {} +

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.belvalix.gpstrack
PROPS
