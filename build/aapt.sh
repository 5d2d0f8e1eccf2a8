#!/bin/bash
# Unpacks each support-library AAR (copied to target/aar by the dependency plugin), puts its classes on
# the compile or test class path, then makes R and target/resources.apk in one aapt run.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=(); PKGS=()
for scope in compile test; do
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    if [ $scope = compile ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES+=(-S "$d/res")
      PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
    fi
  done
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -I "$1" -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.apk
