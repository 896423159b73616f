#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes (test-only ones to target/test-aar-classes), their res/ is linked with the app's
# by Debian's aapt into R classes and a resource package that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}"); A=$T/aars
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r $T/test-config/com/android/tools
RES=()
for aar in $A/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$aar" -d "$d"; fi
  case $(basename "$d") in monitor|espresso-idling-resource) out=$T/test-aar-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $out -x 'META-INF/*' 2>/dev/null
  [ -d "$d/res" ] && RES+=(-S "$d/res")
done
PKGS=androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.activity:androidx.recyclerview:androidx.swiperefreshlayout:androidx.drawerlayout:androidx.customview:androidx.viewpager:androidx.viewpager2:androidx.cardview:androidx.coordinatorlayout:androidx.preference:androidx.transition:androidx.lifecycle:androidx.savedstate:androidx.vectordrawable:androidx.loader:com.google.android.material
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages $PKGS
cat > $T/test-config/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.telderix.mobile.sei
android_merged_assets=$PWD/src/main/assets
P
