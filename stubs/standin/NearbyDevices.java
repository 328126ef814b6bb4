// Stand-in for the phones and computers near the player. BlueCove's emulator device manager
// (com.intel.bluetooth.emu.EmuServer) must run first; this puts one discoverable device into it for each
// "<address>.deviceName" in the emulator's settings file (system property bluecove.emulator.properties),
// which also gives each its class. A device with the Object Transfer service class runs an OBEX Object
// Push server: each file it receives is reported on the console ("received NAME SIZE bytes") and, when
// the system property "obex.inbox" names a folder, stored there.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import com.intel.bluetooth.BlueCoveImpl;

public class NearbyDevices {
    // OBEX Object Push (0x1105) as a full 128-bit UUID
    private static final String OBJECT_PUSH = "0000110500001000800000805F9B34FB";

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream(System.getProperty("bluecove.emulator.properties"));

        try {
            settings.load(in);
        } finally {
            in.close();
        }

        for (Object key : settings.keySet()) {
            String name = (String) key;

            if (name.endsWith(".deviceName")) {
                start(name.substring(0, name.indexOf('.')));
            }
        }
    }

    private static void start(final String address) {
        // each device is a BlueCove stack of its own, bound to its thread group
        ThreadGroup group = new ThreadGroup(address);
        new Thread(group, address) {
            public void run() {
                try {
                    BlueCoveImpl.useThreadLocalBluetoothStack();
                    BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
                    BlueCoveImpl.setConfigProperty("bluecove.deviceAddress", address);
                    LocalDevice device = LocalDevice.getLocalDevice();
                    device.setDiscoverable(DiscoveryAgent.GIAC);
                    System.out.println("device " + address + " \"" + device.getFriendlyName() + "\" class 0x"
                            + Integer.toHexString(device.getDeviceClass().getServiceClasses() | device.getDeviceClass().getMajorDeviceClass()
                                    | device.getDeviceClass().getMinorDeviceClass()));

                    if ((device.getDeviceClass().getServiceClasses() & 0x100000) != 0) {
                        serveObjectPush(device);
                    }
                } catch (IOException e) {
                    System.out.println("device " + address + " failed: " + e);
                }
            }
        }.start();
    }

    private static void serveObjectPush(final LocalDevice device) throws IOException {
        SessionNotifier notifier = (SessionNotifier) Connector.open("btgoep://localhost:" + OBJECT_PUSH + ";name=OBEX Object Push");

        while (true) {
            notifier.acceptAndOpen(new ServerRequestHandler() {
                public int onPut(Operation op) {
                    try {
                        HeaderSet headers = op.getReceivedHeaders();
                        String name = (String) headers.getHeader(HeaderSet.NAME);
                        InputStream in = op.openInputStream();
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];

                        for (int n; (n = in.read(buffer)) > 0;) {
                            data.write(buffer, 0, n);
                        }

                        in.close();
                        op.close();
                        System.out.println(device.getBluetoothAddress() + " received " + name + " " + data.size() + " bytes");
                        String inbox = System.getProperty("obex.inbox");

                        if (inbox != null) {
                            FileOutputStream out = new FileOutputStream(new File(inbox, new File(name).getName()));
                            out.write(data.toByteArray());
                            out.close();
                        }

                        return ResponseCodes.OBEX_HTTP_OK;
                    } catch (IOException e) {
                        return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
                    }
                }
            });
        }
    }
}
