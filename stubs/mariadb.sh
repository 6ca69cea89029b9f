#!/usr/bin/env bash
# Stand-in for the OA host's database set-up (the host is not available):
# installs MariaDB if missing, sets lower_case_table_names=1, starts the server,
# creates database `ecology` with user ecology/ecology, then loads ecode's own schema
# (src/main/resources/ecode.sql) and the host's schema and seed rows (stubs/sql/*.sql: schemas, then *seed* files).
# Runs as root. Safe to run again: schema files use CREATE TABLE IF NOT EXISTS.
# --fresh: drop the database first (the tests start from an empty workspace).
set -euo pipefail

if [ "$(id -u)" != "0" ]; then
    if command -v sudo >/dev/null 2>&1; then
        exec sudo -n "$0" "$@"
    fi
    echo "mariadb.sh: must run as root" >&2
    exit 1
fi

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
DB_NAME=ecology
DB_USER=ecology
DB_PASS=ecology
CNF=/etc/mysql/mariadb.conf.d/99-ecode.cnf
DATADIR=/var/lib/mysql
LOG=/tmp/mariadb-ecode.log
FRESH=n
[ "${1:-}" = "--fresh" ] && FRESH=y

log() { echo "mariadb.sh: $*"; }

wait_for_apt() {
    local n=0
    while pgrep -x apt-get >/dev/null 2>&1 || pgrep -x dpkg >/dev/null 2>&1 || pgrep -x apt >/dev/null 2>&1; do
        if [ $n -eq 0 ]; then log "waiting for a running apt-get/dpkg to finish"; fi
        n=$((n + 1))
        if [ $n -gt 900 ]; then log "apt-get/dpkg still running after 30 minutes"; exit 1; fi
        sleep 2
    done
}

server_bin() { command -v mariadbd || command -v mysqld || ls /usr/sbin/mariadbd /usr/sbin/mysqld 2>/dev/null | head -n1 || true; }

write_config() {
    mkdir -p "$(dirname "$CNF")"
    local tmp
    tmp="$(mktemp)"
    cat > "$tmp" <<'EOF'
# ecode: settings the OA host's database needs (written by stubs/mariadb.sh)
[mysqld]
lower_case_table_names = 1
character-set-server   = utf8mb4
collation-server       = utf8mb4_general_ci
bind-address           = 127.0.0.1
port                   = 3306
# the host's MySQL runs without strict mode
sql_mode               = NO_ENGINE_SUBSTITUTION
EOF
    if ! cmp -s "$tmp" "$CNF" 2>/dev/null; then
        cp "$tmp" "$CNF"
        CHANGED=y
        chmod 644 "$CNF"
        log "wrote $CNF"
    fi
    rm -f "$tmp"
}

# --- 1. install -------------------------------------------------------------
wait_for_apt
# The config goes in first, so a fresh install initialises its data dir with it.
write_config
if [ -z "$(server_bin)" ]; then
    log "installing mariadb-server"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update
    apt-get install -y --no-install-recommends mariadb-server mariadb-client
fi
wait_for_apt
write_config
if [ -z "$(server_bin)" ]; then log "mariadb-server is not installed"; exit 1; fi

CLIENT="$(command -v mariadb || command -v mysql)"
ADMIN="$(command -v mariadb-admin || command -v mysqladmin)"

sql() { "$CLIENT" --default-character-set=utf8mb4 -uroot "$@"; }
alive() { "$ADMIN" -uroot --connect-timeout=2 ping >/dev/null 2>&1; }

# --- 2. start / stop --------------------------------------------------------
start_server() {
    if alive; then return 0; fi
    mkdir -p /run/mysqld
    chown mysql:mysql /run/mysqld 2>/dev/null || true
    if ! service mariadb start >>"$LOG" 2>&1; then
        log "service mariadb start failed; starting mysqld_safe"
    fi
    local i
    for i in $(seq 1 10); do alive && return 0; sleep 1; done
    if ! alive; then
        setsid nohup mysqld_safe >>"$LOG" 2>&1 < /dev/null &
    fi
    for i in $(seq 1 60); do alive && return 0; sleep 1; done
    log "server does not answer; see $LOG and /var/log/mysql"
    return 1
}

stop_server() {
    if ! alive; then return 0; fi
    service mariadb stop >>"$LOG" 2>&1 || "$ADMIN" -uroot shutdown >>"$LOG" 2>&1 || true
    local i
    for i in $(seq 1 60); do alive || return 0; sleep 1; done
    log "server does not stop"
    return 1
}

reinit_datadir() {
    log "re-initialising $DATADIR with lower_case_table_names=1 (this machine holds nothing else)"
    stop_server
    rm -rf "${DATADIR:?}"/* "${DATADIR:?}"/.[!.]* 2>/dev/null || true
    mkdir -p "$DATADIR"
    chown mysql:mysql "$DATADIR"
    "$(command -v mariadb-install-db || command -v mysql_install_db)" --user=mysql --datadir="$DATADIR" >>"$LOG" 2>&1
}

lctn() { sql -N -B -e 'select @@lower_case_table_names' 2>/dev/null || echo "?"; }

if [ ! -d "$DATADIR/mysql" ]; then
    reinit_datadir
fi

if alive && [ "${CHANGED:-n}" = y ]; then
    log "settings changed; restarting"
    stop_server
fi
if alive && [ "$(lctn)" != "1" ]; then
    log "server runs without lower_case_table_names=1; restarting"
    stop_server
fi
if ! start_server; then
    # e.g. a data dir the server refuses with the new setting
    reinit_datadir
    start_server
fi
if [ "$(lctn)" != "1" ]; then
    reinit_datadir
    start_server
    if [ "$(lctn)" != "1" ]; then log "lower_case_table_names is still not 1"; exit 1; fi
fi

# A database made before the setting may hold mixed-case table names the server can no longer find.
MIXED="$(sql -N -B -e "select count(*) from information_schema.tables where table_schema = '$DB_NAME' and binary table_name <> lower(table_name)")"
if [ "$MIXED" != "0" ] || [ "$FRESH" = y ]; then
    log "recreating database $DB_NAME"
    sql -e "DROP DATABASE IF EXISTS \`$DB_NAME\`"
fi

# --- 3. database and user ---------------------------------------------------
sql <<EOF
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
ALTER USER '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
ALTER USER '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
EOF

# --- 4. schema and seeds ----------------------------------------------------
load() {
    log "loading ${1#"$ROOT"/}"
    sql "$DB_NAME" < "$1"
}
load "$ROOT/src/main/resources/ecode.sql"
if [ -d "$ROOT/stubs/sql" ]; then
    # schemas first, then the seed files that fill them
    for f in $(find "$ROOT/stubs/sql" -maxdepth 1 -name '*.sql' ! -name '*seed*' -type f | LC_ALL=C sort) \
             $(find "$ROOT/stubs/sql" -maxdepth 1 -name '*seed*.sql' -type f | LC_ALL=C sort); do
        load "$f"
    done
fi

log "ready: database $DB_NAME on 127.0.0.1:3306, user $DB_USER"
