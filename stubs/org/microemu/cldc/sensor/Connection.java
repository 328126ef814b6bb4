// Stand-in for the JSR-256 "sensor:" URLs, which MicroEmulator lacks: opens a connection to one of the
// sensors that the stand-in SensorManager describes.
package org.microemu.cldc.sensor;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        SensorInfo[] sensors = SensorManager.findSensors(null, null);

        for (int i = 0; i < sensors.length; ++i) {
            if (sensors[i].getUrl().equals(name)) {
                return new SensorConnection() {
                    public void close() {
                    }
                };
            }
        }

        throw new ConnectionNotFoundException("No sensor at " + name);
    }
}
