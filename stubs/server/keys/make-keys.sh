#!/usr/bin/env bash
# Remakes the stand-in server's keys (run from anywhere; needs openssl and keytool):
#   src/main/res/raw/authenticationservicescom  the CA's PEM certificate (the app trusts only it)
#   server.p12      the server's key and certificate (one certificate, every host in its SAN), signed by the CA
#   truststore.p12  the CA for the JVM: -Djavax.net.ssl.trustStore=stubs/server/keys/truststore.p12
# Password of both PKCS12 files: changeit. Valid for 100 years. The CA's private key is not kept.
set -euo pipefail
cd "$(dirname "$0")"
HOSTS="login.vendor.example api.vendor.example receipts.vendor.example api.provider.example cdn.provider.example
cdn.example groupapi.publisher.example backup.publisher.example myaccount.portal.example articles.example
usmle.vendor.example nclex.vendor.example download.example localhost"
SAN=$(for h in $HOSTS; do printf 'DNS:%s,' "$h"; done)IP:127.0.0.1
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
openssl req -x509 -newkey rsa:2048 -nodes -days 36500 -subj "/CN=Lonestar stand-in CA" \
  -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" \
  -keyout "$tmp/ca.key" -out "$tmp/ca.pem"
openssl req -newkey rsa:2048 -nodes -subj "/CN=Lonestar stand-in server" -keyout "$tmp/server.key" -out "$tmp/server.csr"
printf 'subjectAltName=%s\nbasicConstraints=CA:FALSE\nkeyUsage=critical,digitalSignature,keyEncipherment\nextendedKeyUsage=serverAuth\n' "$SAN" > "$tmp/ext"
openssl x509 -req -days 36500 -in "$tmp/server.csr" -CA "$tmp/ca.pem" -CAkey "$tmp/ca.key" -set_serial "0x$(openssl rand -hex 8)" \
  -extfile "$tmp/ext" -out "$tmp/server.pem"
rm -f server.p12 truststore.p12
openssl pkcs12 -export -name server -inkey "$tmp/server.key" -in "$tmp/server.pem" -certfile "$tmp/ca.pem" \
  -out server.p12 -passout pass:changeit
keytool -importcert -noprompt -alias lonestar-stand-in-ca -file "$tmp/ca.pem" -keystore truststore.p12 \
  -storetype PKCS12 -storepass changeit
cp "$tmp/ca.pem" ../../../src/main/res/raw/authenticationservicescom
