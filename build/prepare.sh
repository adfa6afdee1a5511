#!/bin/bash
# bash build/prepare.sh <project dir>   (exec-maven-plugin, phase generate-sources)
# maven-dependency-plugin has copied every AAR of the closure into target/aar/main (compile/runtime
# scope) and target/aar/test (test scope). This script
#  1. stages src/main/java and the stand-ins in stubs/ into target/src, leaving out the files named in
#     build/excluded-sources.txt (target/src is the only source root of kotlinc and javac);
#  2. unpacks each AAR into target/aar/<scope>/<name>/, patches its res/ for aapt v1, and unzips its
#     classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test): that puts
#     them on the compile and test class paths;
#  3. runs aapt over src/main/res + every AAR's res/ against the API-29 framework-res.apk: the binary
#     resource apk target/resources.ap_, R.java for the app package, and an R.java for every module
#     package and every AAR's package (AAR classes use their own R, which AARs don't ship);
#  4. writes target/test-classes/com/android/tools/test_config.properties: Robolectric then loads
#     resources from that apk.
set -euo pipefail
BASE=$1; T=$BASE/target
APP_PKG=com.melsatra.insta360go
MODULE_PKGS="com.melsatra.insta360.account com.melsatra.insta360.album com.melsatra.insta360.community
 com.melsatra.insta360.editor com.melsatra.insta360.frameworks com.melsatra.insta360.share
 com.melsatra.insta360.tutorial com.melsatra.message"        # the modules' R packages
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. staged sources
rm -rf "$T/src"; mkdir -p "$T/src"
cp -r "$BASE/src/main/java/." "$T/src/"
if [ -d "$BASE/stubs" ]; then cp -r "$BASE/stubs/." "$T/src/"; fi
{ grep -v -e '^\s*#' -e '^\s*$' "$BASE/build/excluded-sources.txt" || true; } | while read -r f; do
  if [ -e "$T/src/$f" ]; then rm -f "$T/src/$f"; else echo "excluded-sources.txt: no file $f" >&2; fi
done

# 2. AAR classes onto the class path
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for f in "$T"/aar/$scope/*.aar; do
    d=${f%.aar}
    [ -d "$d" ] && continue
    unzip -qo "$f" -d "$d"
    # aapt (v1) fix-ups of AAR resources written for aapt2: <id name=".."/> shorthand, and a format on
    # a framework attr inside declare-styleable ("Attribute android:translationX has already been defined")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
      # aapt (v1) wants @+id/ on a forward reference to an id declared later in the same file
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      # (material >= 1.6) a percentage in <dimen>; folders for API >= 30 name android resources
      # that the API-29 framework-res.apk lacks (@android:color/system_neutral1_*)
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -name '*-v[3-9][0-9]*' -exec rm -rf {} +
    fi
  done
  for aar in "$T"/aar/$scope/*/; do
    for j in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
  done
done

# 3. aapt: resources of the app first (first -S wins), then each AAR's
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=$MODULE_PKGS
for aar in "$T"/aar/main/*/; do
  if [ -d "$aar/res" ]; then RES_ARGS+=(-S "$aar/res"); fi
  PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
mkdir -p "$T/merged-assets"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$T/merged-assets/"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" "${RES_ARGS[@]}" -A "$T/merged-assets" \
  --custom-package "$APP_PKG" -J "$T/src" -F "$T/resources.ap_"

# core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar (API-31 attr, dropped above): alias it
R_APP=$T/src/${APP_PKG//.//}/R.java
if ! grep -q 'int ColorStateListItem_android_lStar ' "$R_APP"; then
  sed -i 's/^\(        public static final int ColorStateListItem_lStar = .*\)$/\1\n        public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;/' "$R_APP"
fi
# R for every extra package (module packages, AAR packages): not aapt's --extra-packages, which writes a
# full copy of the app's R.java per package (7 s here, and javac time grows with their number), but
# subclasses of the app's R classes (static fields are inherited, the ids are the same)
sed -i 's/^    public static final class /    public static class /' "$R_APP"
KINDS=$(sed -n 's/^    public static class \([a-z]*\) {.*/\1/p' "$R_APP")
for p in ${PKGS//:/ }; do
  mkdir -p "$T/src/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for k in $KINDS; do echo "  public static final class $k extends $APP_PKG.R.$k {}"; done
    echo "}"; } > "$T/src/${p//.//}/R.java"
done

# 4. Robolectric: binary resources from that apk
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_custom_package=$APP_PKG
PROPS
