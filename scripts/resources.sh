#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# $1/aars/{main,test}, puts their classes on the class path ($1/classes, $1/test-classes), compiles the AARs'
# resources and src/main/res with Debian's aapt2 against API 29's framework-res.apk, and links them into one
# resource table ($1/resources.ap_) with the R classes of the app, its two library packages and every AAR in
# one id space ($1/generated-sources/r).
set -euo pipefail
out=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$out/aars/unpacked
flat=$out/res-flat
gen=$out/generated-sources/r
mkdir -p "$unpacked" "$flat" "$gen" "$out/classes" "$out/test-classes"
rm -rf "${flat:?}"/* "${gen:?}"/*

packages=com.elvatra.mvpframework:com.renvaren.loginSharePay
links=()
for scope in main test; do
  dest=$out/classes
  [ "$scope" = test ] && dest=$out/test-classes
  for aar in "$out"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    # A test AAR already unpacked for main is on the class path.
    [ "$scope" = test ] && [ -e "$out/aars/main/$name.aar" ] && continue
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir" -x 'jni/*'
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
      for jar in "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
      done
    fi
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
      links+=(-R "$flat/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      packages=$packages:$pkg
    fi
  done
done

aapt2 compile --dir src/main/res -o "$flat/app.zip"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o "$out/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${links[@]}" -R "$flat/app.zip" "${assets[@]}" \
  --java "$gen" --extra-packages "$packages"
