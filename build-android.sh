#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# has copied every AAR into target/aar-files/.
# 1) AAR classes.jar (+ libs/*.jar) -> target/classes (so they are on compile + test class path)
# 2) aapt v1 links src/main/res + every AAR's res/ -> app R.java + target/resources.ap_;
#    thin R classes for every library package (extending the app's R.<type> classes)
#    also an R for com.hehetec.net.zentetro (the applicationId package that AdActivity names)
#    and for de.blinkt.openvpn (the engine stand-in returns its no_error_found)
# 3) writes com/android/tools/test_config.properties for Robolectric
# 4) builds the empty stand-in target/native/libandroidbridge.so with gcc (App's static block loads it)
# 5) keytool: the stand-in API server's key pair (target/standin-server.p12), its certificate naming the API
#    hosts, and a trust store holding that certificate (target/standin-trust.p12, surefire's argLine)
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T="$BASE/target"
AAR="$T/aar"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/native"

# 0) unpack AARs (copied to target/aar-files by dependency:copy-dependencies)
rm -rf "$AAR"; mkdir -p "$AAR"
for f in "$T"/aar-files/*.aar; do
  unzip -qo "$f" -d "$AAR/$(basename "$f" .aar)" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 'assets/*' 2>/dev/null || [ $? -eq 11 ]  # 11 = some patterns absent
done

# aapt v1 fix-ups of AGP-4+ values files: <id name=".."/> -> <item type="id" name=".."/>,
# and drop format= on android:* attrs inside declare-styleable (aapt v1 says "already defined")
for f in "$AAR"/*/res/values*/*.xml; do
  [ -f "$f" ] || continue
  sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
         -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
         -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' \
         -e '/<attr name="android:lStar"\/>/d' "$f"
done

# 1) classes (keep META-INF: kotlinc needs the *.kotlin_module files to see top-level/extension functions)
for d in "$AAR"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

# 2) resources
RES=(-S "$BASE/src/main/res")
PKGS=(com.hehetec.net.zentetro de.blinkt.openvpn)
for d in "$AAR"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "${d}res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
# Library R classes: instead of aapt --extra-packages (a full 34k-line copy of R.java per package),
# make the app's R.<type> classes non-final and give each library package an R whose nested
# classes extend them (getstatic on a subclass resolves inherited static fields).
APP_R="$T/generated-sources/r/${APP_PKG//.//}/R.java"
sed -i 's/public static final class /public static class /' "$APP_R"
TYPES=$(sed -n 's/^ *public static class \([a-zA-Z_]*\) {.*/\1/p' "$APP_R")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  mkdir -p "$T/generated-sources/r/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$T/generated-sources/r/${p//.//}/R.java"
done

# 3) Robolectric build-system config
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS

# 4) native stand-in
gcc -shared -fPIC -o "$T/native/libandroidbridge.so" "$BASE/stubs/native/androidbridge.c"

# 5) TLS of the stand-in API server (stubs/server), made once per target/
if [ ! -s "$T/standin-trust.p12" ]; then
  quiet() { local out; out=$("$@" 2>&1) || { echo "$out" >&2; return 1; }; }
  rm -f "$T/standin-server.p12" "$T/standin.crt"
  quiet keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.vpnservice.example" \
    -ext "SAN=DNS:api.vpnservice.example,DNS:api-ipv4.ip.sb,DNS:ads.example,DNS:api.subscription.example" \
    -storetype PKCS12 -keystore "$T/standin-server.p12" -storepass standin
  quiet keytool -exportcert -rfc -alias standin -keystore "$T/standin-server.p12" -storepass standin -file "$T/standin.crt"
  quiet keytool -importcert -noprompt -alias standin -file "$T/standin.crt" \
    -storetype PKCS12 -keystore "$T/standin-trust.p12" -storepass standin
fi
