#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, where the compiler and
# surefire see them), then has Debian's aapt make R and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-x $t/r-tmp $t/generated-sources/r $t/test-classes/com/android/tools
res=""
for aar in $(find $t/aar -name '*.aar' | sort); do
    d=$t/aar-x/${aar#$t/aar/}
    d=${d%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            # exit 11: a jar that holds nothing but META-INF
            [ ! -f "$jar" ] || unzip -qo "$jar" -x 'META-INF/*' -d $t/classes || [ $? -eq 11 ]
        done
    fi
    # androidx AARs give no res: their attributes clash with support-compat's
    case "$aar" in
        */androidx/*) ;;
        *) [ -d "$d/res" ] && res="$res -S $d/res" ;;
    esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r-tmp --custom-package com.dranelor.tvgo \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat \
    -F $t/resources.ap_
# R.java is copied only when it changed, so rebuilds don't recompile everything
(cd $t/r-tmp && find . -name R.java) | while read -r f; do
    cmp -s "$t/r-tmp/$f" "$t/generated-sources/r/$f" || { mkdir -p "$(dirname "$t/generated-sources/r/$f")"; cp "$t/r-tmp/$f" "$t/generated-sources/r/$f"; }
done
printf 'android_resource_apk=%s\nandroid_custom_package=com.dranelor.tvgo\n' "$PWD/$t/resources.ap_" \
    > $t/test-classes/com/android/tools/test_config.properties
