#!/usr/bin/env bash
# Puts the AARs' classes on the class path, unpacks the apklibs, and has aapt make R and the
# resource table (target/app.ap_) from src/main/res, the apklibs' res and the AARs' res.
# Run by maven-antrun-plugin before compile; see README.md.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/lib-res

res_args=(-S src/main/res)
packages=()
for apklib in $T/apklibs/*.apklib; do
  dir=${apklib%.apklib}
  if [ ! -d "$dir" ]; then
    unzip -q -o "$apklib" -d "$dir"
    # The code calls a second scroll listener on the pull-to-refresh lists (see README).
    case "$dir" in *pulltorefresh*)
      git apply -p1 --directory="$dir" build/pulltorefresh-second-scroll-listener.patch ;;
    esac
  fi
  res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/lib-res/$name
  if [ ! -f "$dir/done" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
    unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    touch "$dir/done"
  fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets -I $FRAMEWORK \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/app.ap_
find $T/generated-sources/r -name R.java > $T/r-sources.txt
# R's ids are constants that javac copies into the classes using them: when R changes, have the
# compiler plugin rebuild every class, not only the changed sources.
sum=$(cat $(sort $T/r-sources.txt) | md5sum)
if [ "$sum" != "$(cat $T/r-sum.txt 2>/dev/null)" ]; then
  rm -rf $T/maven-status/maven-compiler-plugin
  echo "$sum" > $T/r-sum.txt
fi
javac -nowarn -encoding UTF-8 --release 17 -d $T/classes @$T/r-sources.txt

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.obsazo.android
PROPS
