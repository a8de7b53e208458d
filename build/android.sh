#!/usr/bin/env bash
# Unpacks the classes of the AAR dependencies into target/classes and generates R with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
  (cd target/classes && unzip -qo -d . "../../$aar" classes.jar && unzip -qo classes.jar -x 'META-INF/*' && rm classes.jar) || true
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages com.duowan.yytvbase \
  -A src/main/assets -J target/generated-sources/r -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.duowan.yytv\n' \
  "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
# a self-signed certificate for the stand-in server's host names, and a trust store that holds it
if [ ! -f target/stub-server.p12 ]; then
  keytool -genkeypair -keystore target/stub-server.p12 -storetype PKCS12 -storepass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=plugin-config.example \
    -ext SAN=dns:plugin-config.example,dns:gray.plugins.example >/dev/null 2>&1
  keytool -exportcert -keystore target/stub-server.p12 -storepass changeit -alias stub -file target/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore target/stub-trust.p12 -storetype PKCS12 -storepass changeit -alias stub -file target/stub.cer >/dev/null 2>&1
fi
# the main plugin stand-in's APK: the built-in version and a newer one that the plugin server holds
mkdir -p target/plugins
for version in 1.0.0 1.0.1; do
  aapt package -f -M stubs/plugin/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    --version-code "${version//./}" --version-name "$version" -F "target/plugins/com.duowan.yytvmain.plugin-$version.apk"
done
