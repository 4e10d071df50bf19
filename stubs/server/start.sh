#!/usr/bin/env bash
# Starts the stand-in backend (stubs/server/StubServer.java, JDK only) in the background on ports 80 and 443
# and waits until it answers. First makes, in stubs/server/target/, the server's own key and certificate
# (one name per host of stubs/hosts) and a trust store (the JDK's CAs plus that certificate) that the app's
# JVM is given with -Djavax.net.ssl.trustStore (see surefire's argLine in pom.xml).
# A stand-in started before by this script (pid in $T/server.pid) is stopped first.
set -euo pipefail
cd "$(dirname "$0")"
T=target PW=changeit
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p $T
if [ ! -f $T/truststore.jks ] || [ ../hosts -nt $T/truststore.jks ]; then
  rm -f $T/server.p12 $T/server.crt $T/truststore.jks
  SAN=$(awk '!/^#/ && NF >= 2 { print "dns:" $2 }' ../hosts | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=$SAN" \
    -keystore $T/server.p12 -storetype PKCS12 -storepass $PW -keypass $PW
  keytool -exportcert -alias stub -keystore $T/server.p12 -storepass $PW -rfc -file $T/server.crt
  keytool -importkeystore -srckeystore "$JAVA_HOME/lib/security/cacerts" -srcstorepass changeit \
    -destkeystore $T/truststore.jks -deststoretype JKS -deststorepass $PW -noprompt >/dev/null 2>&1
  keytool -importcert -alias stub -file $T/server.crt -keystore $T/truststore.jks -storetype JKS -storepass $PW -noprompt
fi
"$JAVA_HOME/bin/javac" -nowarn -d $T/classes StubServer.java
if [ -f $T/server.pid ] && kill -0 "$(cat $T/server.pid)" 2>/dev/null; then
  kill "$(cat $T/server.pid)"; sleep 1
fi
nohup "$JAVA_HOME/bin/java" -cp $T/classes StubServer ../data $T/server.p12 $PW "$@" > $T/server.log 2>&1 &
echo $! > $T/server.pid
for _ in $(seq 60); do
  grep -q 'stub server up' $T/server.log && { echo "stub server up (pid $(cat $T/server.pid))"; exit 0; }
  kill -0 "$(cat $T/server.pid)" 2>/dev/null || break
  sleep 0.5
done
cat $T/server.log >&2; exit 1
