#!/usr/bin/env bash
# Starts the app: builds it, starts the backend stand-in on 127.0.0.1 and launches MainActivity
# under Robolectric, handing it user actions from SCRIPT (or standard input), one a line, each as
# it arrives (through a named pipe; Maven gets no input, so it takes none of the actions).
set -euo pipefail
cd "$(dirname "$0")/.."
pipe=$(mktemp -u)
mkfifo "$pipe"
exec 3<&0
cat "${1:-/dev/fd/3}" > "$pipe" &
feeder=$!
trap 'kill "$feeder" 2>/dev/null || true; rm -f "$pipe"' EXIT
mvn -q -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.script="$pipe" < /dev/null
