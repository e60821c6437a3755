#!/usr/bin/env bash
# Setup: copies the settings to ~ and creates the belroria database on the local MariaDB,
# starting MariaDB (installing Debian's mariadb-server if absent) when it is not running.
set -e
fresh=
cd "$(dirname "$0")/.."
cp BelroRia2.properties ~/BelroRia2.properties
# the settings' temp directory (BelroRiaTemp), where the tools and the web app write
mkdir -p "$(sed -n 's/^BelroRiaTemp=//p' BelroRia2.properties)"
if ! mysqladmin -h 127.0.0.1 -u root ping >/dev/null 2>&1; then
  if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
    fresh=1
  fi
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 1 30); do mysqladmin -h 127.0.0.1 -u root ping >/dev/null 2>&1 && break; sleep 1; done
  [ -z "$fresh" ] || mysql -u root -e "ALTER USER root@localhost IDENTIFIED VIA mysql_native_password USING PASSWORD('')"
fi
mysql -h 127.0.0.1 -u root -e "DROP DATABASE IF EXISTS belroria; CREATE DATABASE belroria CHARACTER SET utf8mb4"
mysql -h 127.0.0.1 -u root belroria < db/schema.sql
mysql -h 127.0.0.1 -u root belroria < db/seed.sql
# the rows the solution tests of the first commit read
mysql -h 127.0.0.1 -u root belroria < src/test/sql/solutions.sql
# the LWL tutoring account vtest of the first commit's LwlIntegrationManager_Test
mysql -h 127.0.0.1 -u root belroria < src/test/sql/lwl.sql
# the rows the book index, generic textbook and concordance tests read
mysql -h 127.0.0.1 -u root belroria < src/test/sql/books.sql
