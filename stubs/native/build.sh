#!/bin/sh
# Builds the native stand-ins in stubs/native into the folder given (the tests' java.library.path).
set -e
out="$1"
mkdir -p "$out"
dir=$(dirname "$0")
[ -n "$JAVA_HOME" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
lib() { gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o "$out/lib$1.so" "$dir/$2"; }
lib autorouter autorouter.c
lib RelaySDK-Android relay_sdk.c
lib mapbox-gl mapbox_gl.c
