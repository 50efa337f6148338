#!/usr/bin/env bash
# Stand-in for the shop's backend, used for runs and tests: makes the TLS material of the
# stand-in server (stubs/server). One self-signed certificate whose SAN lists every host the
# app code names (plus IP 127.0.0.1), in a PKCS12 keystore, and a PKCS12 truststore holding
# that certificate (for -Djavax.net.ssl.trustStore). Password: changeit.
# Usage: stubs/make-cert.sh <output dir>   (idempotent: keeps existing files)
set -euo pipefail
OUT="${1:?usage: make-cert.sh <output dir>}"
PASS=changeit
KS="$OUT/shop-stub-keystore.p12"
TS="$OUT/shop-stub-truststore.p12"
CRT="$OUT/shop-stub.crt"
mkdir -p "$OUT"
HOSTS="shop-api.example userv2.ww-api.com commerce.ww-api.com store.example www.store.example m.store.example cdn.store.example accounts.example store-api.example api.vendor.example shop-backend.example commerce.backend.example localhost"
SAN=""
for h in $HOSTS; do SAN="${SAN:+$SAN,}dns:$h"; done
SAN="$SAN,ip:127.0.0.1"
if [ ! -s "$KS" ]; then
  rm -f "$TS" "$CRT"
  keytool -genkeypair -noprompt -alias shop-stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=shop-api.example, O=Shop stand-in" -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$KS" -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
fi
if [ ! -s "$CRT" ]; then
  keytool -exportcert -rfc -alias shop-stub -keystore "$KS" -storetype PKCS12 -storepass "$PASS" -file "$CRT" >/dev/null 2>&1
fi
if [ ! -s "$TS" ]; then
  keytool -importcert -noprompt -alias shop-stub -file "$CRT" \
    -storetype PKCS12 -keystore "$TS" -storepass "$PASS" >/dev/null 2>&1
fi
echo "keystore:   $KS"
echo "truststore: $TS"
