#!/usr/bin/env bash
# Android resource step for a Maven-only build (run by exec-maven-plugin in generate-sources).
#  - unpacks every AAR dependency (lists written by maven-dependency-plugin:build-classpath)
#  - copies AAR classes.jar + libs/*.jar contents into target/classes (test-only AARs: target/test-classes)
#  - runs aapt: R.java for the app package + every AAR package, and the resource apk Robolectric loads
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
# Usage: android-res.sh <basedir> <builddir> <android-all.jar> [framework-res.apk]
# Env:   JAVAP (default: javap on PATH), ANDROID_MANIFEST (default: src/main/AndroidManifest.xml)
set -euo pipefail
export LC_ALL=C

BASEDIR=$1
TARGET=$2
ANDROID_ALL=$3
FRAMEWORK=${4:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=${ANDROID_MANIFEST:-$BASEDIR/src/main/AndroidManifest.xml}
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
WORK=$TARGET/aars
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
JAVAP=${JAVAP:-javap}

command -v aapt >/dev/null || { echo "aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$WORK" "$GEN"
mkdir -p "$WORK" "$GEN" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | sed 's/package="//;s/"$//'; }
aar_list() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
unpack_classes() { # <unpacked aar dir> <dest>; first copy of a class wins, as on a class path
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -n "$j" -d "$2"; fi
  done
}

APP_PKG=$(pkg_of "$MANIFEST")
RES_ARGS=(-S "$APP_RES")
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
PKGS=()
# the library's own R packages (an example app's manifest names another package); same ids in each
for p in com.welveno.startover_lib com.welveno.ad; do
  if [ "$p" != "$APP_PKG" ]; then PKGS+=("$p"); fi
done
i=0
# 1. AARs of compile/runtime scope, in Maven's dependency order (dependents before their dependencies),
#    so the app's res win over libraries' and a library's over its dependencies'.
while read -r aar; do
  [ -n "$aar" ] || continue
  i=$((i + 1))
  d=$WORK/$(printf '%03d' "$i")-$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$TARGET/classes"
  p=$(pkg_of "$d/AndroidManifest.xml")
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then PKGS+=("$p"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know the <id name=".."/> shorthand that aapt2-built AARs use
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
done < <(aar_list "$TARGET/aar-main.txt")

# 2. test-only AARs (e.g. androidx.test:monitor pulled in by Robolectric): classes only
while read -r aar; do
  [ -n "$aar" ] || continue
  aar_list "$TARGET/aar-main.txt" | grep -qxF "$aar" && continue
  d=$WORK/test-$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$TARGET/test-classes"
done < <(aar_list "$TARGET/aar-test.txt")

# 3. Debian's framework-res.apk is API 29. Build a stub 'android' package holding the public
#    framework attrs/colors/... of the compile SDK (read from android-all's android.R) that API 29
#    lacks (e.g. android:lStar used by androidx.core 1.9), with their real ids, and pass it as a
#    second -I so aapt resolves them and puts the right ids into R.styleable arrays.
STUB=$TARGET/android-stub
rm -rf "$STUB"; mkdir -p "$STUB/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB/AndroidManifest.xml"
aapt dump resources "$FRAMEWORK" 2>/dev/null \
  | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\/[^:]*\):.*/\1/p' | sort -u > "$STUB/have.txt"
"$JAVAP" -cp "$ANDROID_ALL" -constants 'android.R$attr' 'android.R$color' 'android.R$dimen' \
    'android.R$bool' 'android.R$integer' 'android.R$string' 'android.R$id' \
  | awk '/^public final class android\.R\$/ { t = $4; sub(/.*\$/, "", t) }
         / static final int .* = / { n = $5; v = $7; sub(/;/, "", v); print t "/" n, v }' \
  | sort -k1,1 | join -v1 - "$STUB/have.txt" > "$STUB/missing.txt"
{
  echo '<resources>'
  while read -r tn id; do
    n=${tn#*/}
    case ${tn%%/*} in
      attr) echo "<attr name=\"$n\"/>" ;;
      color) echo "<color name=\"$n\">#00000000</color>" ;;
      dimen) echo "<dimen name=\"$n\">0dp</dimen>" ;;
      bool) echo "<bool name=\"$n\">false</bool>" ;;
      integer) echo "<integer name=\"$n\">0</integer>" ;;
      string) echo "<string name=\"$n\"></string>" ;;
      id) echo "<item type=\"id\" name=\"$n\"/>" ;;
    esac
  done < "$STUB/missing.txt"
  echo '</resources>'
} > "$STUB/res/values/values.xml"
{
  echo '<resources>'
  while read -r tn id; do
    printf '<public type="%s" name="%s" id="0x%08x"/>\n' "${tn%%/*}" "${tn#*/}" "$id"
  done < "$STUB/missing.txt"
  echo '</resources>'
} > "$STUB/res/values/public.xml"
aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB/android-stub.apk"

# 4. aapt: R.java for the app and every AAR package + the resource apk
EXTRA_ARGS=()
if [ ${#PKGS[@]} -gt 0 ]; then
  EXTRA_ARGS=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd: -)")
fi
set +e
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" -I "$STUB/android-stub.apk" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$GEN" "${EXTRA_ARGS[@]}" \
  -F "$APK" > "$TARGET/aapt.log" 2>&1
rc=$?
set -e
grep -vE 'is beyond type entryCount|entry count inconsistent' "$TARGET/aapt.log" || true
[ $rc -eq 0 ] || { echo "aapt failed ($rc)" >&2; exit $rc; }

# 5. Robolectric build-system API (read by org.robolectric.internal.DefaultManifestFactory)
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
echo "android-res: $i AARs, ${#PKGS[@]} R packages, $(wc -l < "$STUB/missing.txt") stub framework ids -> $APK"
