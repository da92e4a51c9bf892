#!/usr/bin/env bash
# Builds the applet jar, signs it with a throwaway key made here in target/ and starts
# unlimited.http.UDownloadHTTP in IcedTea-Web on $DISPLAY.
#   bash start-applet.sh [NAME=VALUE ...]     e.g. URLS=http://host/a.zip,http://host/b.zip
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
jar=udownload-http-1.5.6.jar
if [ ! -f target/throwaway.jks ]; then
  keytool -genkeypair -keystore target/throwaway.jks -storepass throwaway -alias applet \
    -dname CN=UDownload -keyalg RSA -validity 7 >/dev/null 2>&1
fi
jarsigner -keystore target/throwaway.jks -storepass throwaway "target/$jar" applet >/dev/null 2>&1
cat > target/applet.jnlp <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<jnlp spec="1.0+" codebase="file://$PWD/target/" href="applet.jnlp">
  <information><title>U-Download HTTP</title><vendor>U-Download</vendor></information>
  <security><all-permissions/></security>
  <resources><j2se version="1.8+"/><jar href="$jar" main="true"/></resources>
  <applet-desc name="U-Download HTTP" main-class="unlimited.http.UDownloadHTTP" width="420" height="80"/>
</jnlp>
EOF
params=()
for p in "$@"; do params+=(-param "$p"); done
exec javaws -Xnofork -Xtrustall -jnlp target/applet.jnlp "${params[@]}"
