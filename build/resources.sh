#!/usr/bin/env bash
# Called by pom.xml (generate-sources). Maven puts no AAR on a class path, so each AAR is unpacked
# and its classes go into target/classes (test-only AARs into target/test-classes). Debian's aapt 1
# then makes R for the app and every library, and the resources apk that Robolectric loads.
# Arguments: aar-dir test-aar-dir classes-dir test-classes-dir r-dir apk framework-res
set -euo pipefail
aar=$1 aartest=$2 classes=$3 testclasses=$4 rdir=$5 apk=$6 framework=$7

unpack() {
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        d=${a%.aar}
        rm -rf "$d"
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] || continue
            unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        done
    done
}
unpack "$aar" "$classes"
unpack "$aartest" "$testclasses"

# aapt 1 rejects the short <id name="x"/> form of newer AARs.
find "$aar" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

args=() pkgs=()
for d in "$aar"/*/; do
    [ -d "$d/res" ] || continue
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I "$framework" -S src/main/res "${args[@]}" --extra-packages "$extra" \
    -A src/main/assets -J "$rdir" -F "$apk"
