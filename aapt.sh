#!/usr/bin/env bash
# Puts the AARs' classes on the class path and compiles the app's resources, with those of the AARs,
# into target/resources.ap_ (Debian's aapt v1), writing the libraries' R classes to target/gen.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes gen assets
extra=""; res=""
for a in aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
    # aapt v1 knows no <id name="x"/> tag in values; v31 splash screen attributes are unknown to it
    find "$d" -path '*/res/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    rm -rf "$d/res/values-v31"
  fi
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && extra="$extra:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
  -J gen -F resources.ap_ --extra-packages "${extra#:}"
# the app's own R is the committed R.java
rm -f gen/com/rennelix/androidapp/R.java
