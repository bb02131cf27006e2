#!/bin/bash
# Puts the native libraries that the code loads with System.loadLibrary into target/native (java.library.path of
# the tests and of the phone stand-in):
#  - opencv_java4: OpenCV's JNI library for this machine's processor, taken from the served org.openpnp:opencv jar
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
