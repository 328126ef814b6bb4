#!/usr/bin/env bash
# Starts BlueScanner (the built jar, with its jad's attributes) in MicroEmulator's window, with the stand-ins
# from stubs/ that it needs: BlueCove's emulator device manager, the devices nearby and the game server; stops
# them when the game ends (it ends MicroEmulator too). Logs, the files received by Bluetooth, the SMS sent and
# the device test report go to target/run/. Build first (README).
set -u
cd "$(dirname "$0")"
lib=target/lib
bt=$lib/bluecove.jar:$lib/bluecove-emu.jar:target/BlueScanner-stubs.jar
settings=-Dbluecove.emulator.properties=stubs/bluecove.emulator.properties
rmi_port=${RMI_PORT:-8090}
http_port=${HTTP_PORT:-8091}
out=target/run
mkdir -p $out/inbox
pids=()
trap 'kill "${pids[@]}" 2>/dev/null' EXIT

java -cp $bt $settings com.intel.bluetooth.emu.EmuServer --port $rmi_port > $out/emulator.log 2>&1 &
pids+=($!)
for i in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/$rmi_port) 2>/dev/null && break; sleep 0.2; done
java -cp $bt $settings -Dbluecove.emu.rmiRegistryPort=$rmi_port -Dobex.inbox=$out/inbox standin.NearbyDevices > $out/devices.log 2>&1 &
pids+=($!)
java -cp target/BlueScanner-stubs.jar standin.GameServer $http_port target/BlueScanner.jar $out/report.bin > $out/server.log 2>&1 &
pids+=($!)

display=
[ -z "${DISPLAY:-}" ] && display="xvfb-run -a"
$display java -cp $lib/microemulator.jar:$bt -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost \
    -Dbluecove.emu.rmiRegistryPort=$rmi_port -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$http_port \
    -Dsms.outbox=$out/sms.txt org.microemu.app.Main --quit --device standin.AlphaDevice --appclasspath target/BlueScanner.jar \
    --propertiesjad target/BlueScanner.jad Main
