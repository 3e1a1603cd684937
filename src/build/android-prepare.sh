#!/bin/sh
# Prepares an old-style (support library) Android app for a plain-Maven + Robolectric build.
# Called by exec-maven-plugin in the generate-sources phase:
#   android-prepare.sh <basedir> <build dir> <app package>
# Expects maven-dependency-plugin:copy-dependencies to have put the AARs in
#   <build dir>/aar/compile/*.aar and <build dir>/aar/test/*.aar
# It
#   1. installs Debian's aapt + android-framework-res (and unzip) if missing,
#   2. unpacks every AAR into <build dir>/aar/<scope>/<name>/,
#   3. extracts the AARs' classes.jar (+ libs/*.jar) into target/classes (compile scope)
#      or target/test-classes (test scope, e.g. androidx.test:monitor),
#   4. runs aapt over the app's res/ plus every AAR's res/, writing R.java for the app
#      package and every library package, and the binary resource apk,
#   5. writes com/android/tools/test_config.properties for Robolectric.
set -eu

BASEDIR=$1
TARGET=$2
APP_PACKAGE=$3
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

# ---- 1. tools -------------------------------------------------------------
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null 2>&1; then
  echo "[android-prepare] installing aapt, android-framework-res, unzip with apt-get"
  SUDO=
  [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
STAMP=$TARGET/aar/.prepared
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
mkdir -p "$CLASSES" "$TEST_CLASSES" "$GEN"

# ---- 2./3. unpack AARs, extract classes -------------------------------------
RES_ARGS=
PACKAGES=
for scope in compile test; do
  [ -d "$TARGET/aar/$scope" ] || continue
  case $scope in compile) DEST=$CLASSES ;; *) DEST=$TEST_CLASSES ;; esac
  for aar in "$TARGET/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$DEST"
    done
    rm -f "$DEST/META-INF/MANIFEST.MF"
    if [ "$scope" = compile ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS="$RES_ARGS -S $dir/res"
      fi
      pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then
        case ":$PACKAGES:" in *":$pkg:"*) ;; *) PACKAGES="${PACKAGES:+$PACKAGES:}$pkg" ;; esac
      fi
    fi
  done
done

# ---- 4. aapt (skipped when no input changed since the last run) ------------------
# inputs: the set of AARs (names+sizes), this script, and any file under manifest/res/assets newer than the stamp
SIGNATURE=$( (ls -l "$TARGET"/aar/*/*.aar | awk '{print $5, $NF}'; cksum < "$0") 2>/dev/null)
if [ -f "$STAMP" ] && [ -f "$APK" ] && [ "$(cat "$STAMP")" = "$SIGNATURE" ] \
   && [ -f "$TEST_CLASSES/com/android/tools/test_config.properties" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "[android-prepare] AAR classes extracted; R.java and $APK up to date"
  exit 0
fi
ASSET_ARGS=
[ -d "$ASSETS" ] && ASSET_ARGS="-A $ASSETS"
rm -rf "$GEN" && mkdir -p "$GEN"
set -x
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$RES" $RES_ARGS $ASSET_ARGS \
  ${PACKAGES:+--extra-packages "$PACKAGES"} \
  -J "$GEN" \
  -F "$APK"
{ set +x; } 2>/dev/null

# ---- 5. Robolectric's build-system config ----------------------------------
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
printf '%s' "$SIGNATURE" > "$STAMP"
echo "[android-prepare] R.java for $APP_PACKAGE${PACKAGES:+:$PACKAGES}; resources in $APK"
