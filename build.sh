#!/bin/bash
# ./build.sh test   builds PADS and runs every test (from a clean clone and an empty repository)
# ./build.sh start  starts the app under Robolectric: target/start.png and the texts on screen
# Extra arguments go to Maven, e.g. ./build.sh test -Dtest=HomeTest -Dmaven.repo.local=/tmp/m2
set -euo pipefail
cd "$(dirname "$0")"
cmd=${1:-test}; shift || true
python3 tools/prep.py "$@"
case "$cmd" in
    test) mvn -B -Dstyle.color=never test "$@" ;;
    start) mvn -B -Dstyle.color=never test -Dtest=consulting.helix.pads.stubs.Start -Dsurefire.failIfNoSpecifiedTests=false "$@" ;;
    *) echo "usage: ./build.sh test|start [maven args]" >&2; exit 2 ;;
esac
