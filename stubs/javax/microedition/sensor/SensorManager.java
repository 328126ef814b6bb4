// Stand-in for JSR-256 (Mobile Sensor API), which no registry serves: the sensor hardware of a phone
// with one three-axis accelerometer, described here.
package javax.microedition.sensor;

import java.util.Hashtable;
import java.util.Vector;

public final class SensorManager {
    private static final SensorInfo[] sensors = { new Accelerometer() };

    private SensorManager() {
    }

    // Sensors of the quantity and context type; null matches any
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        Vector found = new Vector();

        for (int i = 0; i < sensors.length; ++i) {
            if ((quantity == null || quantity.equals(sensors[i].getQuantity()))
                    && (contextType == null || contextType.equals(sensors[i].getContextType()))) {
                found.addElement(sensors[i]);
            }
        }

        SensorInfo[] result = new SensorInfo[found.size()];
        found.copyInto(result);
        return result;
    }

    private static final class Accelerometer implements SensorInfo {
        private final Hashtable properties = new Hashtable();
        private final ChannelInfo[] channels = { new Axis("axis_x"), new Axis("axis_y"), new Axis("axis_z") };

        Accelerometer() {
            properties.put("vendor", "Example Sensors");
            properties.put("version", "1.0");
            properties.put("location", "inside");
        }

        public ChannelInfo[] getChannelInfos() {
            return channels;
        }

        public int getConnectionType() {
            return 1; // embedded
        }

        public String getContextType() {
            return "user";
        }

        public String getDescription() {
            return "Three-axis accelerometer";
        }

        public int getMaxBufferSize() {
            return 256;
        }

        public String getModel() {
            return "ACC3";
        }

        public Object getProperty(String name) {
            Object value = properties.get(name);

            if (value == null) {
                throw new IllegalArgumentException("No property " + name);
            }

            return value;
        }

        public String[] getPropertyNames() {
            return new String[] { "vendor", "version", "location" };
        }

        public String getQuantity() {
            return "acceleration";
        }

        public String getUrl() {
            return "sensor:acceleration;contextType=user;model=ACC3";
        }

        public boolean isAvailabilityPushSupported() {
            return false;
        }

        public boolean isAvailable() {
            return true;
        }

        public boolean isConditionPushSupported() {
            return false;
        }
    }

    // One axis: doubles in m/s^2 from -2 g to +2 g
    private static final class Axis implements ChannelInfo {
        private final String name;

        Axis(String name) {
            this.name = name;
        }

        public float getAccuracy() {
            return 0.05f;
        }

        public int getDataType() {
            return 1; // double
        }

        public MeasurementRange[] getMeasurementRanges() {
            return new MeasurementRange[] { new MeasurementRange(-19.62, 19.62, 0.153) };
        }

        public String getName() {
            return name;
        }

        public int getScale() {
            return 0;
        }

        public Unit getUnit() {
            return new Unit("m/s^2");
        }
    }
}
