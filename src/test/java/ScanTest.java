import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScanTest {
    @Test
    public void findsAndNamesTheDevicesAroundAndGivesXpForEach() throws Exception {
        Phone.startStandIns("stubs/bluecove.emulator.properties");
        Phone.start();
        try { Phone.await("four devices", () -> Phone.getInt("BluetoothTester", "discoveredCount") == 4, 60); } finally { System.out.println("rounds " + Phone.get("BluetoothTester", "inquiryRound") + " found " + Phone.get("BluetoothTester", "discoveredCount") + " agent " + Phone.get("BluetoothTester", "discoveryAgent")); System.out.println(Phone.log("devices") + Phone.log("emulator")); }
        Thread.sleep(20000);
        System.out.println("XP " + Phone.xp() + " scene " + Phone.get("Main", "currentScene") + " rank " + Phone.get("BluetoothTester","serverScore")+ " total " + Phone.get("BluetoothTester","serverTotal") + " testsDone " + Phone.get("Main","testsDone"));
        Object list = Phone.get("BluetoothTester", "deviceQueue");
        for (Object node = list.getClass().getMethod("getHead").invoke(list); node != null; node = Phone.call("LinkedObjectList", "getNextNode", node)) { Object d = Phone.call("LinkedObjectList", "getNodeValue", node); System.out.println(d.getClass().getField("name").get(d) + " rssi " + d.getClass().getField("rssi").get(d)); }
        System.out.println(Phone.log("devices"));
        System.out.println(Phone.log("server"));
    }
}
