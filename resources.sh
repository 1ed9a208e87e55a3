#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs that target/aar holds into
# target/classes and links the app's and their resources with aapt into R classes (target/r)
# and the resource apk that Robolectric reads (target/resources.ap_).
set -e
cd target
rm -rf r aar-parts
mkdir -p r aar-parts classes
res=()
packages=
for aar in aar/*.aar; do
    part=aar-parts/$(basename "$aar" .aar)
    unzip -qqo "$aar" classes.jar 'res/*' AndroidManifest.xml R.txt -d "$part" || true
    [ -f "$part/classes.jar" ] && unzip -qqo "$part/classes.jar" -x 'META-INF/*' -d classes
    [ -d "$part/res" ] && res+=(-S "$part/res")
    [ -s "$part/R.txt" ] && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$part/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J r -F resources.ap_
