#!/usr/bin/env bash
# Android build steps Maven has no plugin for; run by the pom (exec-maven-plugin), not by hand.
#   main <aar-list> <target> <basedir> <aapt> <framework-res.apk>
#     <aar-list>: AAR paths, ':'-separated, in Maven's order (dependency:build-classpath).
#     Unpacks each AAR into target/aar/<group-tail>-<file>/, unzips its classes.jar (+ libs/*.jar)
#     into target/classes, then runs aapt: R.java for the app and for every AAR's package into
#     target/generated-sources/r, binary resources (resources.arsc, res/, assets/, manifest) into
#     target/resources.ap_ (Robolectric's android_resource_apk).
#   test <aar-list> <target>
#     Same for test-only AARs (androidx.test:monitor ...); classes into target/test-classes.
set -euo pipefail
mode=$1 list=$2 target=$3

dirs=()
IFS=: read -r -a aars < "$list" || true          # the file has no trailing newline
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  # two AARs can share a file name (android.arch.core:runtime / android.arch.lifecycle:runtime)
  d="$target/aar/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)"
  if [ "$(cat "$d/.from" 2>/dev/null)" != "$aar" ] || [ "$aar" -nt "$d/.from" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    echo "$aar" > "$d/.from"
  fi
  dirs+=("$d")
done

classes="$target/classes"; [ "$mode" = test ] && classes="$target/test-classes"
mkdir -p "$classes"
for d in "${dirs[@]}"; do
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    # exit code 11 = nothing left after -x (support-v4's classes.jar holds only META-INF)
    if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]; fi
  done
done
if [ "$mode" = test ]; then exit 0; fi

base=$4 aapt=$5 frameworkres=$6
if [ ! -x "$aapt" ] || [ ! -f "$frameworkres" ]; then
  echo "need $aapt and $frameworkres: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
gen="$target/generated-sources/r"
mkdir -p "$gen"
args=(package -f -m --auto-add-overlay
      -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res")
pkgs=""
for d in "${dirs[@]}"; do   # Maven's order: a library before its own dependencies (leftmost -S wins)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*[[:space:]]package[[:space:]]*=[[:space:]]*"\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  case ":$pkgs:" in *":$p:"*) ;; *) pkgs="${pkgs:+$pkgs:}$p";; esac
done
if [ -d "$base/src/main/assets" ]; then args+=(-A "$base/src/main/assets"); fi
args+=(--extra-packages "$pkgs" -I "$frameworkres" -J "$gen" -F "$target/resources.ap_")
echo "aapt ${args[*]}"
"$aapt" "${args[@]}"
