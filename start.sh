#!/usr/bin/env bash
# The start command: builds the app, then boots it in Robolectric (the host here) with the local
# stand-in servers, shows the launcher activity and reads commands from standard input:
#   screen | tap <id or text> [n] | type <id> <text> | back | scroll <id> | wifi <network> | start <activity class> [--es|--ei|--ez key value]... | wait [ms] | png <file> | quit
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test >&2
# Robolectric's native graphics read their fonts from the classpath's "fonts/" folder: its jar goes ahead of the
# app's classes, whose package "fonts" would hide it.
NATIVE_RUNTIME=$(tr ':' '\n' < target/test-cp.txt | grep nativeruntime-dist-compat)
exec java -Xmx4g -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote -Drobolectric.usePreinstrumentedJars=false \
  -cp "$NATIVE_RUNTIME:target/test-classes:target/classes:$(cat target/test-cp.txt)" start.Start "$@"
