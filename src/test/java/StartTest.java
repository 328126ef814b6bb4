import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @BeforeClass
    public static void firstStart() throws Exception {
        Phone.startStandIns("stubs/bluecove.emulator.properties");
        Phone.start();
    }

    @Test
    public void runsTheDeviceTestsThenShowsTheBlueScannerScreen() throws Exception {
        Phone.await("the BlueScanner screen", () -> ((Number) Phone.get("Main", "currentScene")).intValue() == 0, 60);
        byte[] record = (byte[]) Phone.call("NetUtil", "readRecord", "J2METEST");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        assertEquals(-167728577, in.readInt());
        assertEquals(-1915599414, in.readInt());
        String report = new String(record, "ISO-8859-1");
        int at = 0;

        for (String section : new String[] { "KeyInput", "MIDP10Graphics", "MIDP20Graphics", "M3G", "MMAPISubset", "AMMS",
                "SensorAPI", "Performance", "SystemProperties", "Memory", "BluetoothAPI" }) {
            int next = report.indexOf("com.j2metest.testresult.mini." + section, at);
            assertTrue(section + " in order", next > at);
            at = next;
        }

        assertTrue(report.endsWith("STOP"));
        // what the stand-ins and the phone answered
        assertTrue(report.indexOf("maxLights") > report.indexOf(".M3G"));
        assertTrue(report.indexOf("EqualizerControl") > report.indexOf(".AMMS"));
        assertTrue(report.indexOf("sensor:acceleration") > report.indexOf(".SensorAPI"));
        assertTrue(report.indexOf("MicroEmulator") > report.indexOf(".SystemProperties"));
        assertTrue(report.indexOf("0B1000000000") > report.indexOf(".BluetoothAPI"));
    }

    @Test
    public void aResumeAfterAPauseGoesOnWhereThePlayerWas() throws Exception {
        Phone.await("the BlueScanner screen", () -> ((Number) Phone.get("Main", "currentScene")).intValue() == 0, 60);
        Phone.key('2');
        MIDletAccess system = MIDletBridge.getMIDletAccess((MIDlet) Phone.get("Main", "instance"));
        system.pauseApp();
        system.startApp();
        Thread.sleep(2000);
        assertEquals(1, ((Number) Phone.get("Main", "currentScene")).intValue());
        Phone.key('1');
    }

    @Test
    public void uploadsTheReportInChunksAndMarksItDone() throws Exception {
        Phone.await("the report marked done", () -> (Boolean) Phone.get("Main", "testsDone"), 60);
        byte[] record = (byte[]) Phone.call("NetUtil", "readRecord", "J2METEST");
        assertTrue("more than one chunk", record.length > 3000);
        assertArrayEquals(record, Files.readAllBytes(Phone.report.toPath()));
    }
}
