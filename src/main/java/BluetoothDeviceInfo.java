import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.RemoteDevice;

/**
 * A device seen by the scanner.
 */
public final class BluetoothDeviceInfo {
    public String address;
    // the address as a long: the device's id
    public long id;
    public int deviceClass;
    public RemoteDevice remoteDevice;
    public long lastSeenTime;
    // inquiry round of the last sighting
    public int lastRound;
    // number of sightings
    public int sightings;
    public String name;
    // busy marker: a name or service request is running
    public boolean busy;
    // OBEX RFCOMM channel, -1 until a service search finds one
    public int obexChannel = -1;
    // connection URL of the OBEX service
    public String obexUrl;

    // Compares the major and minor device class bits with the value
    public boolean matchesDeviceClass(int value) {
        return (deviceClass & 0x1FFC) == value;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeLong(id);
        out.writeInt(deviceClass);
        out.writeBoolean(name != null);

        if (name != null) {
            out.writeUTF(name);
        }

        out.writeInt(obexChannel);
    }
}
