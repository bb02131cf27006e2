#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR into target/aar-files/.
#  0. unzips each AAR into target/aar/<groupId.artifactId-version>/
#  1. puts each AAR's classes.jar (and libs/*.jar) onto the classpath by unzipping it into target/classes
#  2. runs Debian's aapt (v1) over src/main/res and every AAR's res/:
#     -> target/app.ap_ (binary resources + manifest, loaded by Robolectric)
#     -> target/generated-sources/r/**/R.java for the app package, the app's other packages and every library package
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=$BASEDIR/target
AAR_DIR=$TARGET/aar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=com.dorritro.tc001
# the other packages of the app's code that import an R class of their own
EXTRA_APP_PACKAGES=com.dorritro.lib.core:com.dorritro.lib.ui:com.dorritro.lib.menu:com.dorritro.lms.sdk:com.dorritro.module.thermal.ir:com.dorritro.module.user:com.example.opengl

mkdir -p "$TARGET/classes" "$TARGET/generated-sources/r"
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR"
for f in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qo "$f" -d "$AAR_DIR/$n"
done
# aapt v1 fix-ups of AAR resources written for aapt2
find "$AAR_DIR" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'

RES_ARGS=(-S "$BASEDIR/src/main/res")
PKGS=$EXTRA_APP_PACKAGES
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$TARGET/classes" || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  fi
done

# the same class in two AARs means two versions of one library slipped in
DUPS=$(for d in "$AAR_DIR"/*/; do [ -f "$d/classes.jar" ] && unzip -Z1 "$d/classes.jar" | grep '\.class$' | sed "s#^#$(basename "$d") #"; done \
  | awk '{n[$2]++; o[$2]=o[$2]" "$1} END {for (c in n) if (n[c]>1) print c ":" o[c]}' | head -5)
if [ -n "$DUPS" ]; then echo "duplicate classes between AARs:"; echo "$DUPS"; exit 1; fi

ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
CMD=(aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$PKGS" \
  -J "$TARGET/generated-sources/r" \
  -F "$TARGET/app.ap_")
printf '%q ' "${CMD[@]}" > "$TARGET/aapt-command.txt"
"${CMD[@]}"
