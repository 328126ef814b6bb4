import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SaveRestoreTest {
    // The first start, in a JVM of its own as a user's: scan, then exit with the keys
    public static void main(String[] args) throws Exception {
        Phone.start();
        Phone.await("the four devices named", () -> Phone.devices().size() == 4, 90);
        Phone.key(-6);
        Phone.key(-7);
        Phone.await("the game ended", () -> !Phone.running(), 10);
        System.exit(0);
    }

    @Test
    public void theStateAndTheDevicesSeenOutlastARestart() throws Exception {
        Phone.startStandIns("stubs/bluecove.emulator.properties");
        assertEquals(0, Phone.runInNewJvm(SaveRestoreTest.class));
        Phone.start();
        assertNull("no device tests on a later start", Phone.get("Main", "testData"));
        assertEquals(100, Phone.xp());
        assertEquals(4, Phone.getInt("LevelStats", "found"));
        assertEquals(1, Phone.getInt("BluetoothTester", "totalPlayers"));
        Phone.await("the devices seen again", () -> Phone.getInt("BluetoothTester", "discoveredCount") == 4, 60);
        assertEquals("no XP for devices seen before", 100, Phone.xp());
        assertEquals(4, Phone.getInt("LevelStats", "found"));
        // the named devices not yet synced were kept, and the start's sync sends them
        Phone.await("the kept devices synced", () -> Phone.log("server").contains("devices 4"), 30);
    }
}
