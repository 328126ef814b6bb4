// Stand-in for JSR-256 (Mobile Sensor API), which no registry serves: only what the game calls.
package javax.microedition.sensor;

public interface ChannelInfo {
    float getAccuracy();

    int getDataType();

    MeasurementRange[] getMeasurementRanges();

    String getName();

    int getScale();

    Unit getUnit();
}
