#!/usr/bin/env bash
# Builds caltatix and runs it on Apache TomEE 8.0.13 Plus (from Maven) with a private MariaDB on loopback.
#   ./caltatix.sh test    build, start MariaDB and TomEE with the war, run the tests against them, stop both
#   ./caltatix.sh start   build, start MariaDB and TomEE with the war, serve the game until Ctrl-C
set -eu
cd "$(dirname "$0")"
run=$PWD/target/run
db=$run/db
tomee=$run/apache-tomee-plus-8.0.13
port=${CALTATIX_DB_PORT:-3306}
db_url="jdbc:mysql://127.0.0.1:$port/ece749_team5?useSSL=false"
url=http://127.0.0.1:8080/caltatix/
db_pid=

stop() {
	[ -f "$run/tomee.pid" ] && { "$tomee/bin/catalina.sh" stop 20 -force >/dev/null 2>&1 || true; }
	[ -n "$db_pid" ] && { kill "$db_pid" 2>/dev/null; wait "$db_pid" 2>/dev/null || true; }
}

# the war, then a fresh database with the schema, then TomEE with the driver, the settings and the war
deploy() {
	mvn -B -q -DskipTests install
	rm -rf "$run" && mkdir -p "$db"
	mariadb-install-db --user=root --datadir="$db" --auth-root-authentication-method=normal >"$run/db-install.log"
	mariadbd --user=root --datadir="$db" --socket="$db/sock" --port="$port" --bind-address=127.0.0.1 >"$run/db.log" 2>&1 &
	db_pid=$!
	trap stop EXIT
	for i in $(seq 60); do mariadb --socket="$db/sock" -uroot -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
	mariadb --socket="$db/sock" -uroot <caltatix-ejb/src/main/sql/caltatix.sql
	mvn -B -q -N dependency:copy -Dartifact=org.apache.tomee:apache-tomee:8.0.13:zip:plus -DoutputDirectory="$run"
	mvn -B -q -N dependency:copy -Dartifact=mysql:mysql-connector-java:5.1.49 -DoutputDirectory="$run"
	unzip -q "$run/apache-tomee-8.0.13-plus.zip" -d "$run"
	chmod +x "$tomee"/bin/*.sh
	cp "$run/mysql-connector-java-5.1.49.jar" "$tomee/lib/"
	cat >>"$tomee/conf/system.properties" <<PROPERTIES
tomee.remote.support = true
tomee.serialization.class.blacklist = -
tomee.serialization.class.whitelist = caltatix.,java.,javax.,[Ljava.net.URI;,org.apache.openejb.
org.apache.activemq.SERIALIZABLE_PACKAGES = java.lang,java.util,org.apache.activemq,caltatix.ejb
caltatix.db.url = $db_url
caltatix.db.user = root
caltatix.db.password =
PROPERTIES
	cp caltatix-web/target/caltatix.war "$tomee/webapps/"
	export CATALINA_PID=$run/tomee.pid
}

case "${1:-}" in
test)
	deploy
	"$tomee/bin/catalina.sh" start >/dev/null
	for i in $(seq 180); do curl -sf "$url" >/dev/null && break; sleep 1; done
	mvn -B -pl caltatix-web surefire:test -DskipTests=false -Dcaltatix.url="$url" -Dcaltatix.db.url="$db_url" \
		|| { tail -n 80 "$tomee/logs/catalina.out"; exit 1; }
	;;
start)
	deploy
	echo "caltatix: open $url once TomEE says the server has started"
	"$tomee/bin/catalina.sh" run
	;;
*)
	echo "usage: $0 test|start" >&2
	exit 2
	;;
esac
