#!/usr/bin/env bash
# Runs before javac (generate-sources), once Maven has copied the .aar dependencies to target/aar:
# unpacks the classes.jar of each into target/classes (Java can't read an .aar), compiles the app's
# resources with appcompat's through Debian's aapt into R.java and target/app.ap_, and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
for aar in "$t"/aar/*.aar; do
    d=${aar%.aar}
    [ -d "$d" ] && continue
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar" classes.jar res && cd "$t/classes" && jar xf "$d/classes.jar")
done
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$t/aar/appcompat-v7-25.3.1/res" -A src/main/assets --auto-add-overlay \
    --extra-packages android.support.v7.appcompat \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.hot.sports
PROPS
