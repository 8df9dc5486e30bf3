#!/usr/bin/env bash
# Makes, once per build directory, the key and certificate of the stub server for paradas.example
# (target/paradas.p12): stubs/server/ServidorPrueba.java serves https://paradas.example with it,
# and the tests' JVM trusts it (javax.net.ssl.trustStore in pom.xml). $1 is the JDK's keytool.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
if [ ! -f target/paradas.p12 ]; then
  "$1" -genkeypair -alias paradas -keyalg RSA -keysize 2048 -validity 3650 -dname CN=paradas.example \
    -ext san=dns:paradas.example -storetype PKCS12 -keystore target/paradas.p12 -storepass paradas -keypass paradas
fi
