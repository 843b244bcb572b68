#!/usr/bin/env bash
# Runs the example: bash example.sh MAKER [PHONE.json] Module.method [OPTIONS] ...
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging.enabled=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.jalvazo.example.Example "$@"
