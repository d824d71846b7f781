#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes into
# target/classes, runs Debian's aapt2 over the app's and the AARs' resources (R sources and
# target/resources.ap_), and writes the config through which Robolectric finds them.
# aapt2, not aapt: res/values/public.xml pins anim to type 0x7f01, which aapt refuses
# ("First type is not attr!").
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/../.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
manifest="$base/src/main/AndroidManifest.xml"
# The packages the code imports R from; imlib, teams.permission and q.rorbin.badgeview keep the
# R.java of the first commit, so aapt makes none for them.
own_r=(com.evmerex.quicklogin com.zalmevel.app.imagepreview com.zalmevel.app.basekit com.zalmevel.app.businesskit com.zalmevel.app.callkit com.zalmevel.app.honor.push
       com.zalmevel.app.huawei.push com.zalmevel.app.imkit com.zalmevel.app.util
       com.zalmevel.app.web com.zalmevel.library.mlkitface com.zalmevel.maplocation
       com.zalmevel.qyslib com.jaltenia.sdk.mobilecert com.lorsalia.sdk)

[ -x "$aapt2" ] || { echo "android.sh: aapt is missing (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "android.sh: $framework is missing (apt-get install -y android-framework-res)" >&2; exit 1; }

unpacked="$target/aar-unpacked"
compiled="$target/aapt2"
rm -rf "$compiled"
mkdir -p "$unpacked" "$compiled" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
pkgs=("${own_r[@]}")
for aar in "$target"/aar/*.aar; do
    dir="$unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -x 'jni/*' -d "$dir"
        python3 "$base/src/build/jetify.py" "$dir"
        # unzip's exit code 1 is a warning (the RTC SDK ships empty jars)
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qo "$jar" -d "$target/classes" || [ $? -eq 1 ]; }
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        "$aapt2" compile --dir "$dir/res" -o "$compiled/$(basename "$dir").zip"
        res_args+=(-R "$compiled/$(basename "$dir").zip")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

"$aapt2" compile --dir "$base/src/main/res" -o "$compiled/app.zip"
# --warn-manifest-validation: this aapt2 (Debian's) predates <queries> (API 30) and would refuse it.
# All as overlays, the app's last: as in an Android build, the app's resources override its
# libraries' (the RTC SDK's AAR defines app_name too).
"$aapt2" link --auto-add-overlay --warn-manifest-validation --manifest "$manifest" -I "$framework" "${res_args[@]}" -R "$compiled/app.zip" \
    "${assets[@]}" --java "$target/generated-sources/r" -o "$target/resources.ap_" --extra-packages "$extra"

package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$package
CONFIG
