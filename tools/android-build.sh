#!/usr/bin/env bash
# Android steps that Maven lacks, run by exec-maven-plugin in generate-sources:
# puts each AAR's classes on the class path (target/classes, test-only AARs in target/test-classes),
# links src/main/res with the libraries' res/ through Debian's aapt into R.java and
# target/resources.ap_, and writes the config from which Robolectric reads the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/ids"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/ids/values"

# classes.jar and libs/*.jar of one AAR into a class folder
extract() { # aar-dir class-dir
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -rf "$2/META-INF"
}

res_dirs=()
packages=()
for aar in "$T"/aars/app/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  if [ "${name%-*}" = ratingdialog ]; then
    # The rating dialog is built on the support library: point it at the AndroidX classes.
    printf '%s\n' \
      'rule android.support.v7.app.AppCompatDialog androidx.appcompat.app.AppCompatDialog' \
      'rule android.support.v4.content.ContextCompat androidx.core.content.ContextCompat' \
      'rule android.support.v4.graphics.drawable.DrawableCompat androidx.core.graphics.drawable.DrawableCompat' \
      > "$T/aar/jarjar-rules.txt"
    java -cp "$(ls "$T"/tools/*.jar | tr '\n' ':')" org.pantsbuild.jarjar.Main process \
      "$T/aar/jarjar-rules.txt" "$dir/classes.jar" "$dir/classes-androidx.jar"
    mv "$dir/classes-androidx.jar" "$dir/classes.jar"
  fi
  extract "$dir" "$T/classes"
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on a redefined android: attribute.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$T"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f "$T/aars/app/$name.aar" ] && continue
  unzip -qo "$aar" -d "$T/aar/test-$name"
  extract "$T/aar/test-$name" "$T/test-classes"
done

# Every @+id/ of every layout, declared up front (material refers to ids before it declares them).
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$T"/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u \
    | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$T/ids/values/ids.xml"

# R for each library package whose classes read their R.
extra=()
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  grep -rqlF "${p//.//}/R\$" "$T/classes" && extra+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" -S "$T/ids" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.galrezo.pdftojpg
PROPS
