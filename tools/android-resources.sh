#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}:
#       classes.jar + libs/*.jar  -> target/classes (main) or target/test-classes (test)
#       res/ and AndroidManifest.xml -> target/aar/<groupId.artifactId>/
#  2. runs aapt (v1) once to write
#       target/generated-sources/r/**/R.java  for the app package and every library package
#       target/android/resources.ap_          (resources.arsc + compiled res + manifest + assets)
#     Robolectric (binary resources mode) loads resources.ap_; see test_config.properties.
#  3. compiles the C stand-ins of the app's native libraries (stubs/native/*.c) with gcc into
#     target/native/lib<name>.so, the java.library.path of the tests and the start.
set -euo pipefail

AAPT=$1            # aapt v1 (Debian package aapt)
FRAMEWORK_RES=$2   # /usr/share/android-framework-res/framework-res.apk (API 29)
APP_PACKAGE=$3     # com.mockupfor.everything
MANIFEST=$4        # src/main/AndroidManifest.xml
APP_RES=$5         # src/main/res
APP_ASSETS=$6      # src/main/assets
TARGET=$7          # target/

AAR_DIR=$TARGET/aar
GEN_DIR=$TARGET/generated-sources/r
OUT_DIR=$TARGET/android
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes

extract() { # zip file, destination dir; unzip if installed, else the JDK's jar tool
  local zip=$1 dest=$2
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then
    unzip -qo "$zip" -d "$dest"
  else
    (cd "$dest" && jar xf "$(realpath "$zip")")
  fi
}

# aapt v1 rejects two things that aapt2-built AARs contain; rewrite them (values*/ files only):
#  - <id name="x"/>                      -> <item type="id" name="x"/>   (lifecycle, savedstate 2.3/1.1)
#  - <attr format="f" name="android:x"/> -> <attr name="android:x"/>     (constraintlayout 2.0.4:
#    'Attribute "android:alpha" has already been defined')
normalize_res() {
  find "$1" -path '*/values*' -name '*.xml' -print0 |
    xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
}

rm -rf "$AAR_DIR" "$GEN_DIR" "$OUT_DIR"
mkdir -p "$AAR_DIR" "$GEN_DIR" "$OUT_DIR" "$CLASSES" "$TEST_CLASSES"

res_args=()
extra_packages=()
shopt -s nullglob
for aar in "$TARGET"/aar-files/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$AAR_DIR/$name
  extract "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then extract "$jar" "$CLASSES"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    normalize_res "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  # A library needs its own R class at run time when its R.txt lists symbols.
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then extra_packages+=("$pkg"); fi
  fi
done
for aar in "$TARGET"/aar-files/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$AAR_DIR/test/$name
  extract "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then extract "$jar" "$TEST_CLASSES"; fi
  done
done

assets_args=()
if [ -d "$APP_ASSETS" ]; then assets_args=(-A "$APP_ASSETS"); fi

# App res first: with several -S, aapt v1 keeps the first definition it finds.
extra=$(IFS=:; echo "${extra_packages[*]}")
cmd=("$AAPT" package -f -m
     --auto-add-overlay
     -M "$MANIFEST"
     -I "$FRAMEWORK_RES"
     -S "$APP_RES" "${res_args[@]}"
     "${assets_args[@]}"
     -J "$GEN_DIR"
     -F "$OUT_DIR/resources.ap_")
if [ -n "$extra" ]; then cmd+=(--extra-packages "$extra"); fi

printf '%q ' "${cmd[@]}" > "$OUT_DIR/aapt-command.txt"; echo >> "$OUT_DIR/aapt-command.txt"
echo "[android-resources] $(cat "$OUT_DIR/aapt-command.txt")"
"${cmd[@]}"

# Native stand-ins: one shared library per System.loadLibrary name, JNI headers from the JDK.
NATIVE_SRC=$(dirname "$MANIFEST")/../../stubs/native
NATIVE_OUT=$TARGET/native
mkdir -p "$NATIVE_OUT"
if [ -d "$NATIVE_SRC" ]; then
  JDK_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  for c in "$NATIVE_SRC"/*.c; do
    lib=$(basename "$c" .c)
    gcc -shared -fPIC -O2 -I"$JDK_HOME/include" -I"$JDK_HOME/include/linux" \
        -o "$NATIVE_OUT/lib$lib.so" "$c" -lm
  done
fi
