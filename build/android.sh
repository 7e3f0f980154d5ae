#!/usr/bin/env bash
# Builds what javac does not: the resource APK (aapt2, every id pinned to R.java), the native
# libraries figtree and scribble_module (g++), and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/res/gen $T/native $T/test-classes/com/android/tools

# type/name = id of every int field of an R.java
ids() {
  sed -n -e 's/.*static final class \([a-z]*\).*/@\1/p' \
    -e 's/.*static final int \([A-Za-z0-9_]*\) *= *\(0x7f[0-9a-fA-F]*\);.*/\1 = \2/p' "$1" |
    awk '/^@/ { t = substr($0, 2); next } { print "com.evdetor.scribbler:" t "/" $0 }'
}

ids src/main/java/com/evdetor/scribbler/R.java > $T/res/stable-ids.txt
aapt2 compile --dir src/main/res -o $T/res/compiled.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids $T/res/stable-ids.txt \
  --java $T/res/gen -o $T/res/app.apk $T/res/compiled.zip
ids $T/res/gen/com/evdetor/scribbler/R.java | sort > $T/res/linked-ids.txt
if ! diff <(sort $T/res/stable-ids.txt | comm -13 - $T/res/linked-ids.txt) /dev/null; then
  echo "resource ids differ from R.java (lines above)" >&2
  exit 1
fi

g++ -O2 -shared -fPIC -Wl,-soname,libfigtree.so -o $T/native/libfigtree.so stubs/figtree/figtree.cpp
g++ -O2 -shared -fPIC -std=c++17 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -I/usr/include/opencv4 -Istubs/figtree -o $T/native/libscribble_module.so \
  src/main/cpp/scribble_module.cpp -L$T/native -lfigtree -lopencv_imgproc -lopencv_core \
  -Wl,-rpath,'$ORIGIN'

(cd $T/aar && "$JAVA_HOME/bin/jar" xf monitor.aar classes.jar)
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res/app.apk
android_custom_package=com.evdetor.scribbler
CONF
