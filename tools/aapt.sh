#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts each classes.jar on the class path
# (target/classes; androidx.test's in target/test-libs, on the test path), and makes R (app and
# every AAR package) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
out=${1:-$t}   # a helper may check its resources into another folder
mkdir -p $t/classes $t/test-libs $out/generated-sources/r
for a in $t/aars/*.aar; do
  d=${a%.aar}
  [ "$a" -nt "$d" ] || continue
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
done
res=(-S src/main/res)
pkgs=()
for d in $t/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -f "$d/classes.jar" ] && [ "$d/classes.jar" -nt "$d/.unzipped" ]; then
    case "$d" in *monitor*|*espresso*) dst=$t/test-libs ;; *) dst=$t/classes ;; esac
    unzip -qo "$d/classes.jar" -d "$dst" && touch "$d/.unzipped"
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $out/generated-sources/r -F $out/resources.ap_
