#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by maven-antrun-plugin (see pom.xml).
#   main: unpack the aars, relocate androidx lifecycle classes to android.arch.*, put every library
#         class into target/classes, and let Debian's aapt make R and the resource apk.
#   test: put androidx.test classes into target/test-classes and write Robolectric's test_config.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # aar-dir dest
    [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -x 'META-INF/*' -d "$2"
    for j in "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2"; done
    return 0
}

if [ "$1" = test ]; then
    mkdir -p $T/test-classes/com/android/tools $T/test-aar
    for a in $(find $T/test-aars -name '*.aar' 2>/dev/null); do
        d=$T/test-aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
        unpack_classes "$d" $T/test-classes
    done
    cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_merged_resources=$PWD/src/main/res
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.app.med.Crickethub
EOF
    exit 0
fi

mkdir -p $T/classes $T/assets
if [ ! -f $T/aar/.done ]; then
    rm -rf $T/aar $T/arch; mkdir -p $T/aar $T/arch
    for a in $(find $T/aars -name '*.aar' | sort); do
        d=$T/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
        case "$a" in
            */androidx/*) cp "$d/classes.jar" "$T/arch/$(basename "$a" .aar).jar"; rm -rf "$d" ;;
            *) unpack_classes "$d" $T/classes ;;
        esac
    done
    cp $T/arch-jars/*.jar $T/arch/
    printf '%s\n' 'rule androidx.lifecycle.** android.arch.lifecycle.@1' \
        'rule androidx.arch.core.** android.arch.core.@1' \
        'rule androidx.annotation.** android.support.annotation.@1' > $T/arch/rules.txt
    for j in $T/arch/*.jar; do
        java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process $T/arch/rules.txt "$j" "$j.relocated"
        unzip -qo "$j.relocated" -x 'META-INF/*' -d $T/classes
    done
    touch $T/aar/.done
fi

# aapt: the app's resources first, then every library's; R for the app, the SDK and each library.
if [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $T/resources.ap_ 2>/dev/null)" ] \
        && [ -f $T/resources.ap_ ] && [ -d $T/generated-sources/r ]; then
    exit 0
fi
res=(-S src/main/res)
pkgs=com.talvonix.android
for d in $T/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I $FRAMEWORK "${res[@]}" -A $T/assets --extra-packages "$pkgs" \
    -J $T/generated-sources/r -F $T/resources.ap_
