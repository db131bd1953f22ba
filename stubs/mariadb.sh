#!/usr/bin/env bash
# Installs Debian's MariaDB when it is missing, starts it on localhost and makes the database
# and user that config.yml names for storage-type MySQL. Run as root: bash stubs/mariadb.sh
set -e
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
    for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS zeconomy;
CREATE USER IF NOT EXISTS 'zeconomy'@'localhost' IDENTIFIED BY 'zeconomy';
GRANT ALL ON zeconomy.* TO 'zeconomy'@'localhost';"
