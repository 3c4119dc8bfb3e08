#!/usr/bin/env bash
# Maven puts no AAR on a class path: the dependency plugin copies them to target/aar/{main,test}/<artifact>/
# (test: all the tests see).
# This unzips each one afresh, puts its classes into target/classes (test AARs: target/test-classes)
# and links the app's and the libraries' resources with Debian's aapt into R classes and target/resources.ap_.
set -eu
t=target
rm -rf $t/aar/x $t/generated-sources/r
mkdir -p $t/generated-sources/r
res=(); pkgs=()
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in $t/aar/$kind/*/*.aar; do
    [ -e "$aar" ] || continue
    [ $kind = test ] && [ -e $t/aar/main/"$(basename "$(dirname "$aar")")" ] && continue # on the main class path already
    d=$t/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    [ $kind = main ] && [ -d "$d/res" ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    case $aar in *support-compat*) continue;; esac # its attrs clash with androidx.core's: R only
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' # aapt 1 rejects <id>
    res+=(-S "$d/res")
  done
done
IFS=:
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs[*]}" \
  -J $t/generated-sources/r -F $t/resources.ap_
