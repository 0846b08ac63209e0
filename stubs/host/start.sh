#!/usr/bin/env bash
# Start command for the stand-in TV device (host.Start): builds what it needs, then starts the stand-in server and
# the app, reading the remote's keys from standard input. Extra arguments go to the JVM, for example
# -Dstub.data=stubs/server/data.json,stubs/server/data-update.json for the server's update data.
# Maven gets no standard input: its exec steps would take the keys.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath </dev/null
exec java -Djdk.net.hosts.file=stubs/server/hosts -Drobolectric.usePreinstrumentedJars=false "$@" \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" host.Start
