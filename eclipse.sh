#!/bin/bash
# Builds the annotation property editor and the stand-ins bundle (stubs/), assembles an Eclipse 4.34
# IDE with JDT from Maven Central bundles under target/eclipse, and then
#   ./eclipse.sh run [WORKSPACE]   starts the IDE on WORKSPACE (default target/workspace)
#   ./eclipse.sh test              runs the JUnit tests inside that IDE, with the workbench up,
#                                  prints "N passed, N failed" and exits non-zero on any failure
# on $DISPLAY, or on an Xvfb of its own when no display answers.
set -euo pipefail
cd "$(dirname "$0")"
BASE=$PWD
ECL=$BASE/target/eclipse
PLUG=$ECL/plugins
MODE=${1:-run}
BND="java -jar $BASE/target/tools/biz.aQute.bnd.jar"

mvn -B -q package

rm -rf "$ECL"
mkdir -p "$PLUG" "$ECL/configuration"

mf() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g'; }
bsn_of() { mf "$1" | sed -n 's/^Bundle-SymbolicName: *//p' | sed 's/;.*//; s/ //g'; }
ver_of() { mf "$1" | sed -n 's/^Bundle-Version: *//p' | sed 's/ //g'; }

# jars never wanted at run time; the plain jars among the rest are wrapped below
for j in "$BASE"/target/bundles/*.jar; do
  n=$(basename "$j")
  [[ $n =~ ^(org\.eclipse\.jdt\.launching\.macosx|batik-shared-resources|commons-jxpath)- ]] && continue
  b=$(bsn_of "$j")
  [ -n "$b" ] && cp "$j" "$PLUG/${b}_$(ver_of "$j").jar"
done

# wrap <jar-prefix> <bsn> <version> [export-version]: an OSGi manifest, all imports optional
wrap() {
  local src props
  src=$(ls "$BASE"/target/bundles/"$1"-[0-9]*.jar | head -1)
  props=$(mktemp --suffix=.bnd)
  printf 'Export-Package: !module-info, *;version=%s\nImport-Package: *;resolution:=optional\n-noextraheaders: true\n-nouses: true\n' "${4:-$3}" > "$props"
  $BND wrap -f -b "$2" -v "$3" -p "$props" -o "$PLUG/${2}_$3.jar" "$src" >/dev/null
  rm -f "$props"
}
wrap batik-constants           org.apache.batik.constants 1.17.0
wrap batik-i18n                org.apache.batik.i18n      1.17.0
wrap batik-util                org.apache.batik.util      1.17.0
wrap batik-css                 org.apache.batik.css       1.17.0
wrap xmlgraphics-commons       org.apache.xmlgraphics     2.9.0
wrap xml-apis-ext              org.w3c.css.sac            1.3.4 1.3.0
wrap commons-jxpath            org.apache.commons.jxpath  1.3.0
wrap commons-logging           org.apache.commons.logging 1.0.4
wrap commonmark-ext-gfm-tables org.commonmark-gfm-tables  0.24.0
wrap commonmark                org.commonmark             0.24.0

# the plug-in and the stand-ins for the maker's libraries, as bundles of their own
C=$BASE/target/classes
jar --create --file "$PLUG/com.bea.workshop.common.stubs_1.0.0.jar" --manifest stubs/META-INF/MANIFEST.MF \
  -C stubs plugin.xml -C "$C" com/bea/workshop/common/ast -C "$C" com/bea/workshop/common/informant \
  -C "$C" com/bea/workshop/common/usagetrack -C "$C" com/bea/workshop/common/util
jar --create --file "$PLUG/com.bea.workshop.common.ui.propeditor_1.0.0.jar" --manifest META-INF/MANIFEST.MF \
  plugin.xml schema -C "$C" com/bea/workshop/common/ui
if [ "$MODE" = test ]; then
  wrap junit        org.junit        4.13.2
  wrap hamcrest-core org.hamcrest.core 1.3.0
  jar --create --file "$PLUG/com.bea.workshop.common.ui.propeditor.tests_1.0.0.jar" \
    --manifest src/test/META-INF/MANIFEST.MF -C src/test fragment.xml -C "$BASE/target/test-classes" .
fi

entries=()
for j in "$PLUG"/*.jar; do
  b=$(basename "$j"); b=${b%%_*}
  case "$b" in
    org.eclipse.osgi|org.eclipse.equinox.launcher) continue ;;
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) s='@2:start' ;;
    org.eclipse.core.runtime) s='@start' ;;
    *) s='' ;;
  esac
  entries+=("reference:file:$j$s")
done
{
  echo "osgi.framework=file:$(ls "$PLUG"/org.eclipse.osgi_*.jar)"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.startLevel=6"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.clean=true"
  printf 'osgi.bundles='
  (IFS=,; printf '%s' "${entries[*]}")
  echo
} > "$ECL/configuration/config.ini"

# a display: the given one if it answers, else an Xvfb of our own
export DISPLAY=${DISPLAY:-}
if [ -z "$DISPLAY" ] || ! xdpyinfo >/dev/null 2>&1; then
  n=77; while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
  export DISPLAY=:$n
  Xvfb "$DISPLAY" -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 &
  XVFB=$!
  trap 'kill $XVFB 2>/dev/null || true' EXIT
  for i in $(seq 1 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.2; done
fi
export GDK_BACKEND=x11 NO_AT_BRIDGE=1

# launch WORKSPACE [COMMAND PREFIX...]
launch() {
  local ws=$1; shift
  "$@" java -Xmx2g -Dorg.eclipse.swt.graphics.Resource.reportNonDisposed=false \
    -jar "$(ls "$PLUG"/org.eclipse.equinox.launcher_*.jar)" \
    -install "$ECL" -configuration "$ECL/configuration" -data "$ws" -consoleLog -nosplash
}

if [ "$MODE" = test ]; then
  WS=$BASE/target/test-workspace
  rm -rf "$WS"
  LOG=$BASE/target/test-console.log
  set +e
  launch "$WS" timeout 1800 2>&1 | tee "$LOG"
  set -e
  line=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$LOG" | tail -1 || true)
  if [ -z "$line" ]; then echo "the tests never reported"; exit 1; fi
  [[ $line =~ ^[0-9]+\ passed,\ 0\ failed$ ]]
else
  launch "${2:-$BASE/target/workspace}"
fi
