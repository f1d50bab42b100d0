#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R with Debian's aapt (see README).
# $1: the build directory (target), $2: framework-res.apk
set -euo pipefail
target=$1; framework=$2
base=$(cd "$target/.." && pwd)
aars=$target/aars; res=$target/aar-res; gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$res" "$gen" "$target/android"

unpack() { # aar dir -> classes into $2, res into $res/<name>
  local aar=$1 out=$2 name tmp
  name=$(basename "$aar" .aar)
  tmp=$target/aar-unpacked/$name
  if [ ! -d "$tmp" ]; then
    mkdir -p "$tmp"; unzip -qo "$aar" -d "$tmp"
  fi
  [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d "$out" -x 'META-INF/*'
  for j in "$tmp"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
  if [ -d "$tmp/res" ] && [ ! -d "$res/$name" ]; then
    cp -r "$tmp/res" "$res/$name"
    # aapt 10 reads neither the aapt2 short form of an id nor the API 31 attribute lStar
    find "$res/$name" -name 'values*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
  fi
  return 0
}
for a in "$aars"/main/*.aar; do [ -f "$a" ] && unpack "$a" "$target/classes"; done
for a in "$aars"/test/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$aars/main/$(basename "$a")" ] && continue
  unpack "$a" "$target/test-classes"
done

# The library packages whose classes read their own R at run time
pkgs=$(for d in "$target"/aar-unpacked/*; do
  [ -f "$d/AndroidManifest.xml" ] && [ -d "$d/res" ] || continue
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1
done | sort -u | paste -sd: -)
# The seed databases R.raw.* are built from SQL text
python3 "$base/scripts/make-databases.py" "$base/src/main/sql" "$target/generated-res/raw"
resdirs=(-S "$base/src/main/res" -S "$target/generated-res")
# The demo-mode certificate asset demo_cert.pfx (password R.string.password_demo_cert) is made with
# the JDK's keytool: a self-signed key whose issuer says Demo and whose subject holds the demo OIB
assets=$target/generated-assets; mkdir -p "$assets"
[ -f "$assets/demo_cert.pfx" ] || keytool -genkeypair -keystore "$assets/demo_cert.pfx" -storetype PKCS12 \
  -storepass demodemo -keypass demodemo -alias demo -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=Fina Demo FISKAL 1, O=DEMO D.O.O. HR12345678903, C=HR"
for d in "$res"/*; do resdirs+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" \
  -A "$assets" -I "$framework" --custom-package co.torrafen.fiskal --extra-packages "$pkgs" -J "$gen" -F "$target/android/resources.ap_"
# lStar was dropped above; ColorStateListItem_android_lStar is read at run time
find "$gen" -name R.java -exec grep -l 'ColorStateListItem_lStar' {} + | while read -r f; do
  grep -q 'ColorStateListItem_android_lStar' "$f" ||
    sed -i -E 's#^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\3;#' "$f"
done
