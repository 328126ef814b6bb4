// Stand-in for JSR-256 (Mobile Sensor API), which no registry serves: only what the game calls.
package javax.microedition.sensor;

public interface SensorConnection extends javax.microedition.io.Connection {
}
