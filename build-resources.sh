#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): unpacks the AAR libraries that Maven copied into
# target/aars (target/aars-test for test-only ones), puts their classes on the class paths, and runs
# Debian's aapt over the app's and the libraries' resources to make R and target/resources.ap_.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")" && pwd)"
unpacked="$target/aar"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

unpack() { # $1 aar file, $2 class output dir
    local name dir
    name="$(basename "$1" .aar)"
    dir="$unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        # aapt1 rejects four aapt2 spellings; these rewrites keep their meaning.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
                s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
                s/<id name=("[^"]*")\s*>\s*<\/id>/<item type="id" name=$1\/>/g;
                s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
                s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g;
                s/<dimen name=("[^"]*")>(-?[0-9.]+%p?)<\/dimen>/<item name=$1 type="dimen" format="fraction">$2<\/item>/g;'
            find "$dir/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
        fi
    fi
    [ -f "$dir/classes.jar" ] && (cd "$2" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
    if [ -d "$dir/libs" ]; then
        for jar in "$dir"/libs/*.jar; do (cd "$2" && unzip -q -o "$jar" -x 'META-INF/*'); done
    fi
    return 0
}

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/aars-test/*.aar; do
    [ -e "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay -J "$gen" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" -I "$framework" --extra-packages "$extra" \
    -F "$target/resources.ap_"
