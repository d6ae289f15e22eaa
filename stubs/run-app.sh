#!/bin/bash
# The start: launches the app from its launcher in Robolectric (its host here) against the stub server
# and plays a steps file (format at the top of src/test/java/elvonex/net/zenvotro/wincrm/AppRun.java).
# usage: bash stubs/run-app.sh STEPS_FILE [PNG]
set -e
steps=$(realpath "$1")
png=$(realpath -m "${2:-target/app-run.png}")
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$steps" -Dpng="$png"
