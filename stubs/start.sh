#!/usr/bin/env bash
# Starts the app: builds it, starts the backend stand-in on 127.0.0.1 and launches MainActivity
# under Robolectric, reading user actions from SCRIPT (or standard input), one a line.
set -euo pipefail
cd "$(dirname "$0")/.."
script=$(mktemp)
trap 'rm -f "$script"' EXIT
cat "${1:-/dev/stdin}" > "$script"
exec mvn -q -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.script="$script"
