import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;

public final class BluetoothTester extends StreamWriter implements Runnable, DiscoveryListener {
    private static LinkedObjectList deviceQueue = new LinkedObjectList();
    private static Hashtable devicesByAddress = new Hashtable();
    private static DiscoveryAgent discoveryAgent = null;
    private static BluetoothTester instance;
    private static Vector listeners = null;
    private static long localAddress = 0L;
    // Time budget in milliseconds for resolving names and services after an inquiry
    private static int resolveTimeout = 10000;
    private static int phoneCount;
    private static int handheldCount;
    public static int discoveredCount;
    private static boolean startPending;
    public static boolean inquiring;
    private static boolean inquiryDone;
    public static int inquiryRound = 0;
    private static long inquiryStartTime;
    public static boolean resolving;
    private static BluetoothDeviceInfo resolvingDevice;
    public static boolean searching;
    private static boolean serviceRetry;
    private static boolean sendPending;
    private static BluetoothDeviceInfo sendTarget;
    private static byte[] sendData;
    private static String sendName;
    private static String sendType;
    private static int sendRetries;
    private static boolean stopped = false;
    public static long nextSyncTime;
    private static int deviceTotal;
    public static int ranking;
    public static int topXp;
    public static int topFound;
    public static int totalPlayers;
    public static int activePlayers;
    public static int totalFound;
    private static int serverCount;
    public static boolean scanFailed;
    private String btAddress;
    private String friendlyName;
    private int majorClass;
    private int minorClass;
    private int serviceClasses;

    static {
        instance = new BluetoothTester();
    }

    private static final UUID objectPushUuid = new UUID(4357L);
    private static final UUID rfcommUuid = new UUID(3L);
    private static final UUID[] searchUuids = new UUID[] { objectPushUuid };
    private static final int[] attributeIds = new int[] { 4 };
    private static Vector pendingDevices = new Vector();

    private BluetoothTester() {
        try {
            LocalDevice localDevice;
            discoveryAgent = (localDevice = LocalDevice.getLocalDevice()).getDiscoveryAgent();
            localAddress = Long.parseLong(localDevice.getBluetoothAddress(), 16);
            startPending = true;
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);

            try {
                DeviceClass deviceClass = localDevice.getDeviceClass();
                btAddress = localDevice.getBluetoothAddress();
                friendlyName = localDevice.getFriendlyName();
                serviceClasses = deviceClass.getServiceClasses();
                majorClass = deviceClass.getMajorDeviceClass();
                minorClass = deviceClass.getMinorDeviceClass();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }

    }

    public static BluetoothTester getInstance() {
        return instance;
    }

    public static void startThread() {
        new Thread(instance).start();
        nextSyncTime = 0L;
    }

    public static void addListener(Callback listener) {
        if (listeners == null) {
            listeners = new Vector();
        }

        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }

    }

    private static void notifyListeners(BluetoothDeviceInfo device, int event, int value) {
        try {
            if (listeners != null) {
                for (int i = listeners.size(); --i >= 0;) {
                    ((Callback)listeners.elementAt(i)).onEvent(device, event, value);
                }
            }
        } catch (Throwable e) {
        }

    }

    public static LinkedObjectList getDeviceQueue() {
        return deviceQueue;
    }

    public static void shutdown() {
        stopped = true;
    }

    public static boolean queueSend(BluetoothDeviceInfo target, String name, String type, byte[] data) {
        if (sendPending) {
            return false;
        } else {
            sendPending = true;
            sendTarget = target;
            sendName = name;
            sendType = type;
            sendData = data;
            sendRetries = 3;
            return true;
        }
    }

    public static void cancelSend() {
        sendPending = false;
        sendData = null;
        sendTarget = null;
    }

    public final void run() {
        while(true) {
            try {
                while(true) {
                    Thread.sleep(25L);
                    if (stopped) {
                        return;
                    }

                    if (!inquiring && !searching) {
                        long currentTimeMillis;
                        if (nextSyncTime == 0L || (nextSyncTime < (currentTimeMillis = System.currentTimeMillis()) && pendingDevices.size() >= 10)) {
                            if (nextSyncTime == 0L || pendingDevices.size() > 0) {
                                boolean synced = syncWithServer();
                                currentTimeMillis = System.currentTimeMillis();
                                if (synced) {
                                    nextSyncTime = currentTimeMillis + 300000L;
                                } else {
                                    nextSyncTime = currentTimeMillis + 30000L;
                                }
                            }
                        }
                    }

                    if (stopped) {
                        return;
                    }

                    if (sendPending) {
                        if (sendTarget.obexChannel < 0) {
                            if (!searching) {
                                --sendRetries;
                                if (sendRetries <= 0) {
                                    notifyListeners(sendTarget, 0x2000005, 0);
                                    sendPending = false;
                                    sendData = null;
                                    continue;
                                }

                                searchServices(sendTarget);
                            }
                            continue;
                        }

                        sendFile(sendTarget, sendName, sendType, sendData);
                        sendPending = false;
                        sendData = null;
                        continue;
                    }

                    if (stopped) {
                        return;
                    }

                    if (startPending) {
                        startPending = false;
                        inquiring = true;
                        inquiryDone = false;
                        inquiryStartTime = System.currentTimeMillis();
                        ++inquiryRound;

                        try {
                            if (!discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this) && inquiryRound > 5 && deviceQueue.size() == 0) {
                                scanFailed = true;
                            }
                        } catch (Throwable t) {
                            if (inquiryRound > 5 && deviceQueue.size() == 0) {
                                scanFailed = true;
                            }
                        }
                    }

                    if (stopped) {
                        return;
                    }

                    if (inquiryDone) {
                        inquiryDone = false;
                        resolving = true;
                        long deadline = System.currentTimeMillis() + resolveTimeout;
                        Object node = deviceQueue.getHead();

                        BluetoothDeviceInfo device;
                        while(node != null && (device = (BluetoothDeviceInfo)LinkedObjectList.getNodeValue(node)) != null) {
                            node = LinkedObjectList.getNextNode(node);
                            if (device.lastRound != inquiryRound || deadline < System.currentTimeMillis()) {
                                break;
                            }

                            if (device.name == null) {
                                device.busy = true;

                                try {
                                    device.name = device.remoteDevice.getFriendlyName(true);
                                    notifyListeners(device, 0x2000001, 0);
                                    addPending(device);
                                } catch (IOException e) {
                                }

                                device.busy = false;
                            }
                        }

                        resolving = false;
                        if (stopped) {
                            return;
                        }

                        boolean restartInquiry = true;
                        serviceRetry = false;
                        node = deviceQueue.getHead();

                        while(node != null && (device = (BluetoothDeviceInfo)LinkedObjectList.getNodeValue(node)) != null) {
                            node = LinkedObjectList.getNextNode(node);
                            if (device.lastRound != inquiryRound || deadline < System.currentTimeMillis()) {
                                break;
                            }

                            if (device.name == null || device.obexChannel >= 0) {
                                continue;
                            }

                            if ((device.deviceClass & 0x100000) <= 0) {
                                continue;
                            }

                            boolean isPhone = device.matchesDeviceClass(0x204) || device.matchesDeviceClass(0x20C);
                            boolean isHandheld = device.matchesDeviceClass(0x110) || device.matchesDeviceClass(0x114) || device.matchesDeviceClass(0x118);
                            if (isPhone || isHandheld) {
                                searchServices(device);
                                restartInquiry = false;
                                break;
                            }
                        }

                        if (restartInquiry) {
                            startPending = true;
                        }
                    }

                    if (serviceRetry) {
                        serviceRetry = false;
                        startPending = true;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public final void deviceDiscovered(RemoteDevice remote, DeviceClass deviceClass) {
        try {
            String bluetoothAddress = remote.getBluetoothAddress();
            BluetoothDeviceInfo device;
            if ((device = (BluetoothDeviceInfo)devicesByAddress.get(bluetoothAddress)) == null) {
                (device = new BluetoothDeviceInfo()).address = bluetoothAddress;
                device.id = Long.parseLong(device.address, 16);
                device.deviceClass = deviceClass.getServiceClasses() | deviceClass.getMajorDeviceClass() | deviceClass.getMinorDeviceClass();
                device.remoteDevice = remote;
                devicesByAddress.put(bluetoothAddress, device);
                if (!LevelStats.store.contains(device.id)) {
                    LevelStats.store.add(device.id);
                    ++deviceTotal;
                    ++LevelStats.found;
                    LevelStats.addXp(1638400);
                }

                notifyListeners(device, 0x2000000, 0);
                ++discoveredCount;
                boolean isPhone = device.matchesDeviceClass(0x204) || device.matchesDeviceClass(0x20C);
                boolean isHandheld = device.matchesDeviceClass(0x110) || device.matchesDeviceClass(0x114) || device.matchesDeviceClass(0x118);
                if (isPhone) {
                    ++phoneCount;
                }

                if (isHandheld) {
                    ++handheldCount;
                }
            }

            device.lastSeenTime = System.currentTimeMillis();
            device.lastRound = inquiryRound;
            ++device.sightings;
            deviceQueue.add(device);
        } catch (Exception e) {
        }

    }

    public final void inquiryCompleted(int discType) {
        if (System.currentTimeMillis() - inquiryStartTime < 1000 && inquiryRound > 5 && deviceQueue.size() == 0) {
            scanFailed = true;
        }

        inquiring = false;
        inquiryDone = true;
    }

    private static void searchServices(BluetoothDeviceInfo device) {
        searching = true;
        resolvingDevice = device;
        device.busy = true;

        try {
            discoveryAgent.searchServices(attributeIds, searchUuids, device.remoteDevice, instance);
        } catch (Exception e) {
            serviceRetry = true;
            searching = false;
            resolvingDevice.busy = false;
            resolvingDevice = null;
        }
    }

    public final void serviceSearchCompleted(int transId, int respCode) {
        serviceRetry = true;
        searching = false;
        resolvingDevice.busy = false;
        resolvingDevice = null;
    }

    public final void servicesDiscovered(int transId, ServiceRecord[] records) {
        for(int idx = 0; idx < records.length; ++idx) {
            DataElement element;
            if ((element = records[idx].getAttributeValue(1)) != null) {
                boolean hasObjectPush = false;
                Enumeration classIds = (Enumeration)element.getValue();

                while(classIds.hasMoreElements()) {
                    if (((UUID)((DataElement)classIds.nextElement()).getValue()).equals(objectPushUuid)) {
                        hasObjectPush = true;
                    }
                }

                if (hasObjectPush && (element = records[idx].getAttributeValue(4)) != null) {
                    Enumeration protocols = (Enumeration)element.getValue();

                    while(protocols.hasMoreElements()) {
                        Enumeration protocolParams;
                        if ((protocolParams = (Enumeration)((DataElement)protocols.nextElement()).getValue()).hasMoreElements() && ((UUID)((DataElement)protocolParams.nextElement()).getValue()).equals(rfcommUuid) && protocolParams.hasMoreElements()) {
                            DataElement channelElement = (DataElement)protocolParams.nextElement();
                            resolvingDevice.obexChannel = (int)channelElement.getLong();
                            notifyListeners(resolvingDevice, 0x2000002, 0);
                            addPending(resolvingDevice);
                            break;
                        }
                    }

                    resolvingDevice.obexUrl = records[idx].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                }
            }
        }

    }

    private static boolean sendFile(BluetoothDeviceInfo device, String name, String type, byte[] data) {
        ClientSession session = null;
        Operation operation = null;
        OutputStream stream = null;

        try {
            String url;
            if (device.obexUrl != null) {
                url = device.obexUrl;
            } else {
                url = "btgoep://" + device.address + ":" + device.obexChannel + ";authenticate=false;encrypt=false;master=true";
            }

            HeaderSet headers = (session = (ClientSession)Connector.open(url)).createHeaderSet();
            session.connect(headers);
            headers.setHeader(HeaderSet.NAME, name);
            headers.setHeader(HeaderSet.TYPE, type);
            headers.setHeader(HeaderSet.LENGTH, new Long(data.length));
            operation = session.put(headers);
            stream = operation.openOutputStream();
            int remaining = data.length;

            int offset = 0;
            while(sendPending) {
                int chunk;
                if ((chunk = 1024) > remaining) {
                    chunk = remaining;
                }

                stream.write(data, offset, chunk);
                stream.flush();
                offset += chunk;
                remaining -= chunk;
                notifyListeners(device, 0x2000003, offset);
                if (remaining <= 0) {
                    break;
                }
            }

            stream.close();
            stream = null;
            operation.close();
            operation = null;
            Main.sleep(300L);
            session.disconnect(null);
            Main.sleep(300L);
            session.close();
            session = null;
            if (sendPending) {
                notifyListeners(device, 0x2000004, 0);
            }

            return sendPending;
        } catch (BluetoothConnectionException e) {
            if (e.getStatus() == BluetoothConnectionException.SECURITY_BLOCK) {
                notifyListeners(sendTarget, 0x2000006, 0);
            } else if (e.getStatus() == BluetoothConnectionException.NO_RESOURCES) {
                notifyListeners(sendTarget, 0x2000007, 0);
            } else {
                notifyListeners(sendTarget, 0x2000005, 0);
            }
        } catch (Exception e) {
            notifyListeners(sendTarget, 0x2000005, 0);
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }

        if (operation != null) {
            try {
                operation.close();
            } catch (Exception e) {
            }
        }

        if (session != null) {
            try {
                session.disconnect(null);
            } catch (Exception e) {
            }

            try {
                session.close();
            } catch (Exception e) {
            }
        }

        return false;
    }

    private static void addPending(BluetoothDeviceInfo device) {
        if (!pendingDevices.contains(device)) {
            synchronized(pendingDevices) {
                pendingDevices.addElement(device);
            }
        }

    }

    private static boolean syncWithServer() {
        boolean synced = false;
        synchronized(pendingDevices) {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(100);
                DataOutputStream out;
                // Request header: two magic words followed by the protocol version
                (out = new DataOutputStream(buffer)).writeInt(-167728577);
                out.writeInt(-1926587645);
                out.writeInt(2);
                out.writeLong(localAddress);
                out.writeInt(deviceTotal);
                out.writeInt((int)(LevelStats.xp >> 16));
                out.writeInt(SendToFriendScreen.sentCount);
                out.writeInt(SendToFriendScreen.smsSentCount);
                out.writeInt(pendingDevices.size());
                int size = pendingDevices.size();

                while(true) {
                    --size;
                    if (size < 0) {
                        out.flush();
                        byte[] bytes = buffer.toByteArray();
                        out.close();
                        DataChunk reply;
                        if ((reply = NetUtil.chunkedPost("http://sync.example/server/", bytes, 0, bytes.length)) != null && reply.tag == 200) {
                            if (reply.payload != null) {
                                ByteArrayInputStream in = new ByteArrayInputStream(reply.payload);
                                DataInputStream input;
                                ranking = (input = new DataInputStream(in)).readInt();
                                topXp = input.readInt();
                                topFound = input.readInt();
                                totalPlayers = input.readInt();
                                activePlayers = input.readInt();
                                totalFound = input.readInt();
                                serverCount = input.readInt();
                                Main.requestRepaint();
                            }

                            synced = true;
                            pendingDevices = new Vector();
                        } else if (reply != null && reply.tag == -2) {
                            Main.exitRequested = true;
                        }
                        break;
                    }

                    ((BluetoothDeviceInfo)pendingDevices.elementAt(size)).writeTo(out);
                }
            } catch (Exception e) {
            }

            return synced;
        }
    }

    public static void writeState(DataOutputStream out) {
        try {
            out.writeInt(deviceTotal);
            out.writeInt(ranking);
            out.writeInt(topXp);
            out.writeInt(topFound);
            out.writeInt(totalPlayers);
            out.writeInt(activePlayers);
            out.writeInt(totalFound);
            out.writeInt(serverCount);
            synchronized(pendingDevices) {
                out.writeInt(pendingDevices.size());

                for(int index = 0; index < pendingDevices.size(); ++index) {
                    ((BluetoothDeviceInfo)pendingDevices.elementAt(index)).writeTo(out);
                }

            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void readState(DataInputStream in) {
        try {
            deviceTotal = in.readInt();
            ranking = in.readInt();
            topXp = in.readInt();
            topFound = in.readInt();
            totalPlayers = in.readInt();
            activePlayers = in.readInt();
            totalFound = in.readInt();
            serverCount = in.readInt();
            int count = in.readInt();

            for(int index = 0; index < count; ++index) {
                BluetoothDeviceInfo device = new BluetoothDeviceInfo();
                device.id = in.readLong();
                device.deviceClass = in.readInt();
                if (in.readBoolean()) {
                    device.name = in.readUTF();
                }

                device.obexChannel = in.readInt();
                addPending(device);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void writeResult(DataOutputStream stream) {
        try {
            stream.writeUTF("com.j2metest.testresult.mini.BluetoothAPI");
            writeString(stream, this.btAddress);
            writeString(stream, this.friendlyName);
            stream.writeInt(this.majorClass);
            stream.writeInt(this.minorClass);
            stream.writeInt(this.serviceClasses);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
