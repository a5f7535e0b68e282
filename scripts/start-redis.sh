#!/usr/bin/env bash
# Starts the Redis servers that the locks, the example and the tests use, on loopback: a master on
# 6379 and two sentinels, on 26379 and 26380, that monitor it as "lock-master" (Redisson's
# sentinel mode refuses fewer than two sentinels). Installs Debian's redis-server when it is
# missing. Servers already answering are left alone.
set -euo pipefail

dir="${TMPDIR:-/tmp}/zoom-util-lock-redis"
mkdir -p "$dir"

if ! command -v redis-server >/dev/null || ! command -v redis-cli >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y redis-server
fi

answers() {
  redis-cli -h 127.0.0.1 -p "$1" ping 2>/dev/null | grep -q PONG
}

wait_for() {
  for _ in $(seq 100); do
    answers "$1" && return 0
    sleep 0.1
  done
  echo "Redis on port $1 did not answer" >&2
  return 1
}

if ! answers 6379; then
  redis-server --port 6379 --bind 127.0.0.1 --save '' --appendonly no \
    --dir "$dir" --daemonize yes --logfile "$dir/master.log"
  wait_for 6379
fi

for port in 26379 26380; do
  if ! answers "$port"; then
    # A sentinel rewrites its own config file, so each gets a fresh one.
    printf 'port %s\nbind 127.0.0.1\ndir %s\nsentinel monitor lock-master 127.0.0.1 6379 1\n' \
      "$port" "$dir" > "$dir/sentinel-$port.conf"
    redis-server "$dir/sentinel-$port.conf" --sentinel --daemonize yes \
      --logfile "$dir/sentinel-$port.log"
    wait_for "$port"
  fi
done

# Each sentinel must know the other before Redisson counts two of them.
for port in 26379 26380; do
  for _ in $(seq 100); do
    [ -n "$(redis-cli -h 127.0.0.1 -p "$port" sentinel sentinels lock-master)" ] && break
    sleep 0.1
  done
done
echo "Redis master on 6379, sentinels on 26379 and 26380 (master name lock-master)"
