#!/usr/bin/env bash
# Unpacks the support library AARs copied by maven-dependency-plugin, puts their classes on the
# class path (target/classes, target/test-classes) and links the app's resources with theirs into
# R (target/generated-sources/r) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-res/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$t"/test-aars/*.aar; do
  dir="$t/aar-res/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${packages[*]}"):com.seldedex.android.support
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"

# BuildConfig: the build settings the app reads at start (Maven passes them in the environment).
app=target/generated-sources/r/com/seldedex/mobile/browser/multilaser
cat > "$app/BuildConfig.java" <<JAVA
package com.seldedex.mobile.browser.multilaser;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.seldedex.mobile.browser.multilaser";
    public static final String BUILD_TYPE = "${BUILD_TYPE:-release}";
    public static final boolean DEBUG = "debug".equals(BUILD_TYPE);
    public static final String VERSION_NAME = "${VERSION_NAME:-1.0}";
    public static final String SERVER_APP_NAME = "${SERVER_APP_NAME:-}";
    public static final String CONFIGURATION_URL = "${CONFIGURATION_URL:-}";
    public static final String TRACKING_URL = "${TRACKING_URL:-}";
    public static final String APP_UPDATE_URL = "${APP_UPDATE_URL:-}";
}
JAVA
