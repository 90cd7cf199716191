#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path and links all
# resources once with Debian's aapt2, writing R.java and the resource APK that Robolectric reads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
work="$target/aar-work"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

links=(); packages=()
for aar in "$target"/aars/*/*.aar; do
  scope="$(basename "$(dirname "$aar")")"
  name="$(basename "$aar" .aar)"
  dir="$work/$name"
  unzip -qo "$aar" -d "$dir"
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$work/$name.zip"
    links+=(-R "$work/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${links[@]}" -R "$work/app.zip" ${extra:+--extra-packages "$extra"} \
  --java "$target/generated-sources/r" -o "$target/resources.ap_"
