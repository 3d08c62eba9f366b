#!/usr/bin/env bash
# The start: builds the app, then runs it under Robolectric from its launcher activity with the
# stand-in backend (com.telmenia.start.Console), reading lines from standard input.
# Pass -Dbackend=off to run without the backend.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
mvn -q -B -f "$root/pom.xml" test-compile dependency:build-classpath \
  -Dmdep.outputFile="$root/target/classpath.txt" -Dmdep.includeScope=test </dev/null >&2
exec java -Xmx3g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
  -Drobolectric.logging.enabled=false "$@" \
  -cp "$root/target/test-classes:$root/target/classes:$(cat "$root/target/classpath.txt")" com.telmenia.start.Console
