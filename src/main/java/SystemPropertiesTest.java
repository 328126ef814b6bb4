import java.io.DataOutputStream;
import java.io.IOException;

public class SystemPropertiesTest extends StreamWriter {
    private static final String[] names = {
        "microedition.platform", "microedition.encoding", "microedition.configuration",
        "microedition.profiles", "microedition.locale", "microedition.hostname",
        "microedition.commports", "microedition.jtwi.version", "microedition.msa.version",
        "microedition.media.version", "supports.mixing", "supports.audio.capture",
        "supports.video.capture", "supports.recording", "audio.encodings", "video.encodings",
        "video.snapshot.encodings", "streamable.contents", "microedition.pim.version",
        "microedition.io.file.FileConnection.version", "file.separator", "microedition.m3g.version",
        "microedition.location.version", "bluetooth.api.version", "obex.api.version",
        "wireless.messaging.sms.smsc", "wireless.messaging.mms.mmsc", "microedition.sip.version",
        "microedition.amms.version", "microedition.sensor.version", "microedition.global.version",
        "microedition.chapi.version", "microedition.satsa.apdu.version", "microedition.satsa.crypto.version",
        "microedition.satsa.pki.version",
    };

    private String[][] properties;

    public final void runTest() {
        properties = new String[names.length][2];

        for (int i = 0; i < names.length; ++i) {
            properties[i][0] = names[i];
            properties[i][1] = System.getProperty(names[i]);
        }
    }

    public final void writeResult(DataOutputStream d) throws IOException {
        d.writeUTF("com.j2metest.testresult.mini.SystemProperties");
        writeStringTable(d, properties);
    }
}
