#!/usr/bin/env bash
# Unpacks the AAR and apklib libraries that Maven copied to target/aar, puts their classes on the
# class path (target/classes), and has aapt make R for the app and each library, and the resource
# package that Robolectric loads (target/recursos.ap_).

set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
paquetes=()
for f in target/aar/*.aar target/aar/*.apklib; do
  d=${f%.*}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# Of ViewPagerIndicator's sources the app uses CirclePageIndicator alone; the others do not compile against SDK 35.
mkdir -p target/generated-sources/vpi/com/viewpagerindicator
cp target/aar/com.viewpagerindicator.library-2.4.1/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java target/generated-sources/vpi/com/viewpagerindicator/
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${paquetes[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/recursos.ap_
