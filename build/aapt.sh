#!/usr/bin/env bash
# Unpacks the AAR libraries (classes into target/classes, res/ to aapt) and runs Debian's aapt to
# make R for the app and each library, the resource table target/resources.ap_, and the
# test_config.properties through which Robolectric finds them. Run by Maven at generate-sources.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        jar="$dir/classes.jar"
        if [[ "$name" == caldroid* ]]; then
            # caldroid is built on android.support.v4; the app's fragments are androidx.
            cat > "$dir/rules.txt" <<'RULES'
rule android.support.v4.app.** androidx.fragment.app.@1
rule android.support.v4.view.ViewPager** androidx.viewpager.widget.ViewPager@1
rule android.support.v4.view.PagerAdapter** androidx.viewpager.widget.PagerAdapter@1
rule android.support.annotation.** androidx.annotation.@1
RULES
            java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process "$dir/rules.txt" "$jar" "$dir/classes-x.jar"
            jar="$dir/classes-x.jar"
        fi
        unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*values*' -exec \
            sed -i 's|<id name="\([^"]*\)"[^/]*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valrivik
PROPS
