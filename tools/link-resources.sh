#!/bin/sh
# Called by Maven (generate-sources) with every AAR dependency: puts their classes on both class paths,
# links their resources with the app's through Debian's aapt (target/app.ap_) and compiles every R class.
set -e
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes
res=""
packages=""
n=0
for aar in "$@"
do
	n=$((n + 1))
	dir=target/aar/$n
	unzip -qo "$aar" -d "$dir"
	[ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
	[ ! -d "$dir/res" ] || res="$res -S $dir/res"
	packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk -F target/app.ap_ -m -J target/gen \
	--extra-packages "${packages#:}"
javac -nowarn -d target/classes $(find target/gen -name R.java)
