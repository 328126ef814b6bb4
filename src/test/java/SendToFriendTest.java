import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class SendToFriendTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startAmongDevices("target/BlueScanner.jar");
        Phone.key('3');
    }

    // From the first view of the screen: mark SMS, FIRE, type the number, FIRE to send
    private static int sendSms(String number) throws Exception {
        if (!(Boolean) Phone.get("SendToFriendScreen", "smsChosen")) {
            Phone.key(-3);
        }

        Phone.key(-5);

        for (char digit : number.toCharArray()) {
            Phone.key(digit);
        }

        Phone.key(-5);
        Phone.await("the SMS sent or failed", () -> Phone.getInt("SendToFriendScreen", "smsState") >= 3, 30);
        int state = Phone.getInt("SendToFriendScreen", "smsState");
        Phone.key(-5);
        return state;
    }

    @Test
    public void smsReachesTheMessageCentreAndEachNewRecipientGivesXpOnce() throws Exception {
        int xp = Phone.xp();
        int sent = Phone.getInt("SendToFriendScreen", "smsSentCount");
        assertEquals(3, sendSms("5551234"));
        assertEquals(xp + 500, Phone.xp());
        assertTrue(new String(Files.readAllBytes(Phone.outbox.toPath()), "UTF-8").contains(
                "5551234\tA friend want you to have BlueScanner. Download your copy at:\\nhttp://download.example/bluescan\n"));
        assertEquals(3, sendSms("5551234"));
        assertEquals(xp + 500, Phone.xp());
        assertEquals(sent + 2, Phone.getInt("SendToFriendScreen", "smsSentCount"));
    }

    @Test
    public void smsWithoutANumberFails() throws Exception {
        assertEquals(4, sendSms(""));
    }

    // From the first view of the screen: mark Bluetooth, FIRE, choose the phone, FIRE to send
    static void sendToPhone() throws Exception {
        if ((Boolean) Phone.get("SendToFriendScreen", "smsChosen")) {
            Phone.key(-3);
        }

        Phone.key(-5);
        Phone.await("the nearby phone listed", () -> index("Alice's Phone") >= 0, 30);

        while (Phone.getInt("SendToFriendScreen", "selectedIndex") < index("Alice's Phone")) {
            Phone.key(-2);
        }

        Phone.key(-5);
    }

    @Test
    public void bluetoothDownloadsTheJarOnceAndPushesItToTheChosenPhone() throws Exception {
        int xp = Phone.xp();
        sendToPhone();
        Phone.await("Sending OK", () -> Phone.getInt("SendToFriendScreen", "sendState") == 6, 60);
        byte[] jar = Files.readAllBytes(new File("target/BlueScanner.jar").toPath());
        assertArrayEquals(jar, Files.readAllBytes(new File(Phone.inbox, "BlueScanner.jar").toPath()));
        assertArrayEquals(jar, (byte[]) Phone.call("NetUtil", "readRecord", "S2FJARFILE"));
        assertEquals("1.0.0", Phone.get("SendToFriendScreen", "lastVersion"));
        assertEquals(xp + 1000, Phone.xp());
        assertEquals(1, Phone.getInt("SendToFriendScreen", "sentCount"));
        Phone.key(-6);
    }

    static int index(String name) throws Exception {
        Vector devices = (Vector) Phone.get("SendToFriendScreen", "nearbyDevices");

        for (int i = 0; devices != null && i < devices.size(); ++i) {
            Object device = devices.elementAt(i);

            if (name.equals(device.getClass().getField("name").get(device))) {
                return i;
            }
        }

        return -1;
    }
}
