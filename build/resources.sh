#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the aars that target/aars holds, puts their classes on the class path
# (target/classes), makes R.java for the app and every aar package with Debian's aapt, and the resource apk that
# Robolectric loads (target/resources.ap_, named in src/test/resources/com/android/tools/test_config.properties);
# then builds the native library into target/native.
set -euo pipefail
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=(); pkgs=(); assets=(-A src/main/assets)
for a in "$T"/aars/*.aar; do
	d="$T/aar/$(basename "$a" .aar)"
	if [ ! -d "$d" ]; then
		mkdir -p "$d" && unzip -qo "$a" -d "$d"
		for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
		# aapt1 reads no aapt2 shorthand <id name="x"/>
		[ -d "$d/res/values" ] && sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml
	fi
	[ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
	[ -d "$d/assets" ] && assets+=(-A "$d/assets")
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	[ -n "$p" ] && pkgs+=("$p")
done
# test-only aars (androidx.test for Robolectric): their classes on the test class path
mkdir -p "$T/test-classes"
for a in "$T"/test-aars/*.aar; do
	[ -f "$a" ] || continue
	unzip -qo "$a" classes.jar -d "$T/test-aar" && unzip -qo "$T/test-aar/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
	-J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
make -s -C src/main/jni OUT="$PWD/$T/native"
