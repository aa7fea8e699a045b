#!/usr/bin/env bash
# Run by Maven in target/: unpacks each aar copied to aar/, puts its classes in classes/, and makes
# R (generated-sources/r) and the resource apk (resources.ap_) from the app's and the aars' res.
set -e
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -q "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
