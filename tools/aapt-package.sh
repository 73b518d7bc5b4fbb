#!/usr/bin/env bash
# Compiles src/main/res (with the AARs' res) and the assets (with the jars' assets/) by Debian's
# aapt v1 into resources.apk and one identical R.java for the app package, each module package and
# each library package.
set -euo pipefail
base=$1; target=$2; framework=$3
mods="com.brireno.modulebase:com.brireno.modulebusiness:com.brireno.modulecommand:com.brireno.moduleprojecttracker:com.brireno.moduletravel:com.brireno.moduleuser:com.brireno.moduleweb"
res=(); pkgs=()
for d in "$target"/aars/compile/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the support library's resources are AndroidX core's under the same names (its attributes clash
  # in format): only its R is made, from those
  [ -d "$d/res" ] && [[ "$p" != android.support.* ]] && res+=(-S "$d/res")
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf '%s:' "${pkgs[@]}")$mods
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
[ -d "$target/jar-assets/assets" ] && assets+=(-A "$target/jar-assets/assets")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
