import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScanTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startAmongDevices("target/BlueScanner.jar");
    }

    @Test
    public void findsAndNamesTheDevicesAroundWithXpForEachNewOne() throws Exception {
        Phone.await("the phone's OBEX channel", () -> Phone.devices().get("Alice's Phone") >= 0, 60);
        Map<String, Integer> devices = Phone.devices();
        assertTrue(devices.keySet().containsAll(Arrays.asList("Alice's Phone", "Dave's Mobile", "Bob's Laptop", "Carol's PDA")));
        assertEquals(-1, (int) devices.get("Bob's Laptop"));
        assertEquals(4, Phone.getInt("BluetoothTester", "discoveredCount"));
        assertEquals(4, Phone.getInt("LevelStats", "found"));
        assertEquals(100, Phone.xp());
        assertEquals("Lvl: 2, XP: 100/750", Phone.get("LevelStats", "levelText"));
    }

    @Test
    public void syncOnTheStatsScreenSendsTheNamedDevicesAndShowsTheServersStats() throws Exception {
        Phone.key('2');
        // a reply cut off halfway is no sync: the devices stay to be sent
        String server = System.getProperty("http.proxyPort");
        Phone.proxyDroppingReplies("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\n", 16);
        Phone.key('#');
        Phone.await("the sync retried in 30 s", () -> {
            long next = (Long) Phone.get("BluetoothTester", "nextSyncTime");
            return next != 0 && next - System.currentTimeMillis() <= 30000;
        }, 30);
        assertEquals(4, ((Vector) Phone.get("BluetoothTester", "pendingDevices")).size());
        System.setProperty("http.proxyPort", server);
        Phone.key('#');
        Phone.await("the stats of the sync", () -> Phone.getInt("BluetoothTester", "totalFound") == 4, 30);
        assertEquals(1, Phone.getInt("BluetoothTester", "ranking"));
        assertEquals(Phone.xp(), Phone.getInt("BluetoothTester", "topXp"));
        assertEquals(4, Phone.getInt("BluetoothTester", "topFound"));
        assertEquals(1, Phone.getInt("BluetoothTester", "totalPlayers"));
        assertEquals(1, Phone.getInt("BluetoothTester", "activePlayers"));
        assertTrue(Phone.log("server").contains("devices 4"));
    }
}
