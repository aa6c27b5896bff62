#!/usr/bin/env bash
# Stand-in for a rotor controller, a device that is not rebuilt here. It makes a pseudo-terminal at
# PATH with socat and answers the DCU-1 style commands the program sends: "AI1;" with ";xxx", the
# bearing in three digits; "AP1xxx;" sets a target bearing; "AM1;" turns to it at once.
# It serves again each time the program closes the port and opens it anew, until it is stopped.
# Usage: rotor-standin.sh PATH [BEARING]
set -u
if [ "${1:-}" = "--answer" ]; then
    # Runs behind socat: reads the commands from the pseudo-terminal, keeps the bearing in a file.
    state=$2
    bearing=$(cat "$state")
    target=$bearing
    while IFS= read -r -d ';' command; do
        command=${command//[$'\r\n ']/}
        case "$command" in
            AI1) printf ';%03d' "$bearing" ;;
            AP1[0-9][0-9][0-9]) target=$((10#${command#AP1} % 360)) ;;
            AM1) bearing=$target; echo "$bearing" > "$state" ;;
        esac
    done
    exit 0
fi
path=${1:?usage: rotor-standin.sh PATH [BEARING]}
state=$(mktemp)
echo "$((10#${2:-0} % 360))" > "$state"
trap 'kill "$pid" 2>/dev/null; rm -f "$state"; exit 0' INT TERM
socat PTY,link="$path",raw,echo=0 EXEC:"bash $0 --answer $state" &
pid=$!
# The stand-in keeps the terminal open itself, so the program may close and open it again.
while [ ! -e "$path" ]; do sleep 0.1; done
exec 3<>"$path"
wait "$pid"
