#!/usr/bin/env bash
# Android build step run by Maven (generate-sources), after the AARs are copied into target/aars:
# - each AAR is unpacked; its classes.jar (and libs/*.jar) goes into target/classes, so Kotlin compiles against it;
# - aapt2 compiles every library's res/ and the app's, then links them into target/resources.ap_
#   with the ids of src/main/java/com/melrorix/airaa/R.java kept (stable ids);
# - the library R classes that aapt2 writes are compiled into target/classes (the app keeps its own R);
# - Robolectric's test_config.properties points at the manifest and resources.ap_.
set -euo pipefail
base=$(pwd)
target=$base/target
aars=$target/aars
work=$target/aapt
rm -rf "$work"
mkdir -p "$work/compiled" "$work/gen" "$target/classes" "$target/test-classes/com/android/tools"

# Stable ids from the app's R.java: "com.melrorix.airaa:color/black = 0x7f060021"
awk '/static final class/ { type = $5 }
     /public static int/ { name = $4; id = $6; sub(/;/, "", id)
       if (type == "style") gsub(/_/, ".", name)
       print "com.melrorix.airaa:" type "/" name " = " id }' \
  src/main/java/com/melrorix/airaa/R.java > "$work/stable-ids.txt"

libs=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/libs/$name
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar")
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -qo "$jar")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$work/compiled/$name.zip"
    libs+=(-R "$work/compiled/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt2 compile --dir src/main/res -o "$work/compiled/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/resources.ap_" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --java "$work/gen" \
  --extra-packages "$extra" --auto-add-overlay --stable-ids "$work/stable-ids.txt" \
  "${libs[@]}" "$work/compiled/app.zip"

rm -f "$work/gen/com/melrorix/airaa/R.java"
find "$work/gen" -name R.java > "$work/r-sources.txt"
javac -nowarn -d "$target/classes" @"$work/r-sources.txt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.melrorix.airaa
EOF
