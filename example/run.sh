#!/usr/bin/env bash
# Starts the example host on an input file: example/run.sh example/input/bridge.txt
# It prints the host calls and what came back; the plug-in's log goes to target/example.log.
cd "$(dirname "$0")/.."
input="$(realpath "$1")"
mkdir -p target
if mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false -Dexample.input="$input" \
        > target/example.out 2> target/example.log; then
    sed -n '/^> /,$p' target/example.out | grep -v '^\['
else
    cat target/example.out target/example.log | tail -40
    exit 1
fi
