#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it, and loads
# example/shop.sql into a fresh database shop. Safe to run twice.
set -e
cd "$(dirname "$0")/.."

DB_USER=sync
DB_PASSWORD=sync123

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q mariadb-server
fi

service mariadb start

mariadb -u root <<SQL
CREATE USER IF NOT EXISTS '${DB_USER}'@'%' IDENTIFIED BY '${DB_PASSWORD}';
GRANT ALL PRIVILEGES ON *.* TO '${DB_USER}'@'%';
DROP DATABASE IF EXISTS shop;
CREATE DATABASE shop;
SQL
mariadb -u root shop < example/shop.sql
