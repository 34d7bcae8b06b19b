#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): Maven puts no AAR on a class path, so this
# unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their
# classes on the class paths, lets Debian's aapt write R and the resource apk, and writes the
# properties file through which Robolectric finds the manifest and the resources.
# Needs bash, unzip, aapt and android-framework-res (Debian packages).
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
aar=$target/aar

unpack() { # $1: main or test, $2: class folder
  local kind=$1 classes=$2 a dir
  mkdir -p "$classes"
  for a in "$aar/$kind"/*.aar; do
    [ -e "$a" ] || continue
    dir=$aar/unpacked/$kind/$(basename "$a" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$a" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes"; fi
    done
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res_args=() packages=()
for dir in "$aar"/unpacked/main/*/; do
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=pl.valdevik.pager
EOF
