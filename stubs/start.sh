#!/usr/bin/env bash
# Starts the stand-in servers for the app's hosts (stubs/server.js) on this machine, or stops them.
#   stubs/start.sh        make a certificate for the names in stubs/hosts and a trust store holding it
#                         (target/stubs/truststore.p12, password changeit), install stubs/node_modules
#                         if missing, start the server (log target/stubs/server.log, pid
#                         target/stubs/server.pid) with fresh seed data, and wait until it answers
#   stubs/start.sh stop   end the server that this script started
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=target/stubs
PIDFILE=$OUT/server.pid

stop() {
  if [ -f "$PIDFILE" ]; then
    local pid
    pid=$(cat "$PIDFILE")
    # only the node process this script started, not another that got its pid later
    if grep -qs 'stubs/server.js' "/proc/$pid/cmdline"; then
      kill "$pid"
      while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
    fi
    rm -f "$PIDFILE"
  fi
}

run_quiet() {
  local out
  out=$("$@" 2>&1) || { echo "$out" >&2; exit 1; }
}

if [ "${1:-start}" = stop ]; then
  stop
  exit 0
fi

stop
mkdir -p "$OUT"
[ -d stubs/node_modules ] || npm ci --prefix stubs --no-audit --no-fund --loglevel=error

NAMES=$(awk '$1 == "127.0.0.2" { for (i = 2; i <= NF; i++) printf "%sDNS:%s", (n++ ? "," : ""), $i }' stubs/hosts)
rm -f "$OUT/server.key" "$OUT/server.crt" "$OUT/truststore.p12"
run_quiet openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=app host stubs" \
  -addext "subjectAltName=$NAMES" -addext "extendedKeyUsage=serverAuth" \
  -keyout "$OUT/server.key" -out "$OUT/server.crt"
run_quiet keytool -importcert -noprompt -alias stubs -file "$OUT/server.crt" \
  -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit

: > "$OUT/sms.log"
nohup node stubs/server.js > "$OUT/server.log" 2>&1 < /dev/null &
echo $! > "$PIDFILE"

for _ in $(seq 300); do
  if grep -qx ready "$OUT/server.log"; then
    exit 0
  fi
  if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    break
  fi
  sleep 0.1
done
echo "stubs/server.js did not start; see $OUT/server.log:" >&2
cat "$OUT/server.log" >&2
stop
exit 1
