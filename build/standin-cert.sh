#!/usr/bin/env bash
# Makes the stand-in server's TLS key and certificate for localhost, in a fresh PKCS12 store that the
# run also names as the JVM's trust store (javax.net.ssl.trustStore).
set -euo pipefail
store=$1
mkdir -p "$(dirname "$store")"
rm -f "$store"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 7 -dname CN=localhost \
  -ext SAN=dns:localhost -keystore "$store" -storetype PKCS12 -storepass standin -keypass standin >/dev/null 2>&1
