#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes)
# and runs aapt over the app's res and theirs: R into target/generated-sources/r,
# the resource table into target/resources.ap_ (read by Robolectric).
set -euo pipefail
base=$1; target=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-x"
extra=(); pkgs=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    extra+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
packages=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${packages:+--extra-packages "$packages"} \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${extra[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
