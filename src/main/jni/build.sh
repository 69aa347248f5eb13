#!/bin/bash
# Builds the native side of media/SoundStretch into <outdir>: libsoundstretch.so, plus
# libsoundtouch.so as a link to Debian's libSoundTouch.so.1 (the app loads both by name).
set -e
out=${1:?usage: build.sh <outdir>}
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
mkdir -p "$out"
g++ -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  "$(dirname "$0")/soundstretch.cpp" -o "$out/libsoundstretch.so" $(pkg-config --cflags --libs soundtouch)
lib=$(pkg-config --variable=libdir soundtouch)/libSoundTouch.so.1
[ -e "$lib" ] || lib=$(ls /usr/lib/*/libSoundTouch.so.1 | head -n 1)
ln -sfn "$(readlink -f "$lib")" "$out/libsoundtouch.so"
