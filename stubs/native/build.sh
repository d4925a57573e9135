#!/bin/sh
# Builds the stand-in for the native decoder libtestJNI (see testJNI.c) for this machine
# (x86_64 or aarch64 Linux): stubs/native/build.sh OUTDIR -> OUTDIR/libtestJNI.so
# The JVM then needs -Djava.library.path=OUTDIR so that System.loadLibrary("testJNI") finds it.
set -e
OUT=${1:?usage: build.sh OUTDIR}
HERE=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
fi
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$OUT/libtestJNI.so" "$HERE/testJNI.c" -lm
echo "built $OUT/libtestJNI.so"
