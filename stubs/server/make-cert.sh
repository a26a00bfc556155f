#!/bin/sh
# Stand-in back end settings: makes again, from the host names the app's code names,
#  - stubs/hosts: every such host and localhost to 127.0.0.1 (for -Djdk.net.hosts.file),
#  - stubs/server/server.jks: the stand-in server's self-signed key and certificate, whose
#    subjectAltName lists every such host (password changeit),
#  - stubs/server/truststore.jks: that certificate alone (for -Djavax.net.ssl.trustStore).
# Run from anywhere: sh stubs/server/make-cert.sh
set -e
cd "$(dirname "$0")/../.."
HOSTS=$(grep -rhoE "https?://[a-zA-Z0-9.-]+" src/main/java | sed 's#.*://##' | grep -vE '^[0-9.]+$' | sort -u)
echo "127.0.0.1 localhost $(echo $HOSTS)" > stubs/hosts
SAN="dns:localhost,ip:127.0.0.1"
for h in $HOSTS; do SAN="$SAN,dns:$h"; done
rm -f stubs/server/server.jks stubs/server/truststore.jks stubs/server/server.cer
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 36500 \
	-dname "CN=www.carshare.example, O=stand-in back end" -ext "SAN=$SAN" \
	-keystore stubs/server/server.jks -storetype JKS -storepass changeit -keypass changeit
keytool -exportcert -alias stubserver -keystore stubs/server/server.jks -storepass changeit \
	-file stubs/server/server.cer
keytool -importcert -noprompt -alias stubserver -file stubs/server/server.cer \
	-keystore stubs/server/truststore.jks -storetype JKS -storepass changeit
rm -f stubs/server/server.cer
