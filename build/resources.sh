#!/bin/bash
# Builds what Maven can't: R for the app, com.android.library and each AAR package, the resource
# package that Robolectric reads, the AARs' classes on the class path, and the backend stand-in's
# TLS keystore (one certificate for every API host the code names).
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=com.android.library
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && (cd "$target/classes" && unzip -qqo "$aar/classes.jar" -x 'META-INF/*' || [ $? = 11 ])
    for jar in "$aar"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$target/classes" && unzip -qqo "$jar" -x 'META-INF/*' || [ $? = 11 ])
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    fi
done

aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.lanrodex.business
PROPS

keystore=$target/stub-keystore.p12
if [ ! -f "$keystore" ]; then
    san=$(grep -rhoE 'https?://[a-z0-9.-]+\.example' "$base/src/main/java" | sed 's|.*://|dns:|' | sort -u | paste -sd,)
    keytool -genkeypair -keystore "$keystore" -storetype PKCS12 -storepass changeit -keypass changeit \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example -ext "SAN=$san" >/dev/null 2>&1
fi
