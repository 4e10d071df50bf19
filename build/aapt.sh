#!/usr/bin/env bash
# Links the app's resources with those of every unpacked AAR (Debian's aapt v1) and generates R:
# the app's R in fr.fentefen.lefigarov3, the same ids in every module and AAR package the code imports.
# The app's assets (src/main/assets) go into the same package, where Robolectric reads them.
# Usage: build/aapt.sh FRAMEWORK_APK TARGET_DIR
set -euo pipefail
framework=$1 target=$2
res=() packages=(fr.fentefen.base fr.fentefen.article_hp fr.fentefen.articlebase fr.fentefen.articledetails
  fr.fentefen.media fr.fentefen.ads fr.fentefen.gazette fr.fentefen.comments fr.fentefen.convo fr.fentefen.rateme
  fr.fenbelix.pleiads com.fenmelio.appconsent.ui)
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package fr.fentefen.lefigarov3 --extra-packages "$extra"
