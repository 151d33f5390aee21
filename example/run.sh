#!/usr/bin/env bash
# Starts the example host on an input file: example/run.sh example/input/bridge.txt
set -eo pipefail
cd "$(dirname "$0")/.."
input="$(realpath "$1")"
mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dexample.input="$input" \
    | grep -v '^\[' | sed -n '/^> /,$p'
