import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class BluetoothOffTest {
    @Test
    public void inquiriesEndingAtOnceWithNothingFoundShowBluetoothOffAndFireCloses() throws Exception {
        // no device around, and each inquiry ends within a second, as a phone whose Bluetooth is off answers
        File settings = new File(Phone.dir, "off.properties");
        FileWriter out = new FileWriter(settings);
        out.write("deviceInquiryDuration=0\n");
        out.close();
        Phone.startStandIns(settings.getPath());
        Phone.start();
        Phone.await("Bluetooth Off", () -> Phone.getInt("Main", "currentScene") == 6, 60);
        assertTrue(Phone.getInt("BluetoothTester", "inquiryRound") > 5);
        Phone.key(-5);
        Phone.await("the game ended", () -> !Phone.running(), 10);
    }
}
