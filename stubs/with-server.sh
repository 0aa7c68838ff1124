#!/usr/bin/env bash
# Starts the stand-in server (stubs/server/StubServer.java) on 127.0.0.1:443, runs the command it is
# given, then stops the server. Makes the server's self-signed certificate and the app's trust store
# in stubs/run/ when they are missing.
set -euo pipefail
stubs=$(cd "$(dirname "$0")" && pwd)
run="$stubs/run"
if [ ! -f "$run/server.p12" ] || [ ! -f "$run/truststore.p12" ]; then
  rm -rf "$run" && mkdir -p "$run"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.app.example \
    -ext SAN=dns:api.app.example,dns:images.onefootball.com,dns:imagecache.365scores.com \
    -keystore "$run/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias stub -keystore "$run/server.p12" -storepass changeit -file "$run/server.crt"
  keytool -importcert -noprompt -alias stub -file "$run/server.crt" \
    -keystore "$run/truststore.p12" -storetype PKCS12 -storepass changeit
fi
java "$stubs/server/StubServer.java" "$stubs" > "$run/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 60); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $server 2>/dev/null || { cat "$run/server.log"; exit 1; }
  sleep 0.5
done
"$@"
