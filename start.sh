#!/usr/bin/env bash
# Starts the app as a phone's launcher does (EntryActivity under Robolectric) with the stand-in
# content server on 127.0.0.1:8090, lets it run a few seconds and prints the screen reached.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile
java -cp target/classes stubs.server.ContentServer 8090 stubs/animations.zip stubs/upgrade.properties &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
mvn -q -B surefire:test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false "$@"
