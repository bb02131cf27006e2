#!/bin/bash
# Puts the native libraries that the code loads with System.loadLibrary into target/native (java.library.path of
# the tests and of the phone stand-in):
#  - opencv_java4: OpenCV's JNI library for this machine's processor, taken from the served org.openpnp:opencv jar
#  - lms_encrypt (Config.NAME_ENCRYPT_LIBRARY of the account SDK): the JNI stand-in stubs/lms-native, built with gcc
set -euo pipefail
BASEDIR=${1:?basedir}
OPENCV_JAR=${2:?opencv jar}
OUT=$BASEDIR/target/native
mkdir -p "$OUT"
case "$(uname -m)" in
  x86_64|amd64) arch=x86_64 ;;
  aarch64|arm64) arch=ARMv8 ;;
  *) echo "no OpenCV library for $(uname -m)"; exit 1 ;;
esac
unzip -p "$OPENCV_JAR" "nu/pattern/opencv/linux/$arch/libopencv_java490.so" > "$OUT/libopencv_java4.so"

JAVA_HOME_DIR=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
  -o "$OUT/liblms_encrypt.so" "$BASEDIR/stubs/lms-native/lms_encrypt.c"
