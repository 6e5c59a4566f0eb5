#!/bin/bash
# Starts the app in its host (Robolectric) as Android would, application then launcher activity,
# and plays the H5 page: each line of standard input is one page message (JSON), handed to the
# bridge as the page's JavaScript would; what the bridge sends back to the page is printed.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.zennevio.qyt.PagePlayer
