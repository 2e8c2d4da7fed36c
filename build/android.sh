#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs onto the class path, jetifies Glide 3,
# makes R and the resource APK with Debian's aapt, and writes the config Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# aapt 1 cannot read some newer resource syntax: patch the unpacked copies (never src/main/res).
patch_res() {
    local res=$1
    find "$res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
        s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
        s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    ' {} +
    find "$res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
}

# unpack: classes into $2; res kept for aapt (main AARs only)
res_args=()
packages=()
for kind in main test; do
    out=$T/classes; [ $kind = test ] && out=$T/test-classes
    for aar in $(ls "$T/aars/$kind"/*.aar 2>/dev/null | sort); do
        name=$(basename "$aar" .aar)
        [ $kind = test ] && [ -f "$T/aars/main/$name.aar" ] && continue
        dir=$T/aar/$name
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ $kind = main ] && [ -d "$dir/res" ]; then
            patch_res "$dir/res"
            res_args+=(-S "$dir/res")
        fi
        if [ $kind = main ] && [ -s "$dir/R.txt" ]; then
            packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
        fi
    done
done

# Glide 3 names android.support classes: rewrite them to AndroidX as Gradle's Jetifier does
glide=$(ls $T/glide/*.jar)
java -cp "$T/jetifier/*" build/Jetify.java "$glide" "$T/glide-jetified.jar"
unzip -qo "$T/glide-jetified.jar" -d "$T/classes"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_"
# the generated javadoc doubles the compile time
find "$T/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.norlato.radiodroid2
PROPS
