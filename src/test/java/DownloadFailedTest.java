import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DownloadFailedTest {
    @Test
    public void withNoJarOnTheFilesServerTheDownloadFailsAndOffersRetryAndBack() throws Exception {
        Phone.startAmongDevices("target/no-such.jar");
        Phone.key('3');
        SendToFriendTest.sendToPhone();
        Phone.await("Download Failed", () -> Phone.getInt("SendToFriendScreen", "sendState") == 3, 30);
        assertNull(Phone.call("NetUtil", "readRecord", "S2FJARFILE"));
        Phone.key(-7);
        Phone.await("Download Failed again", () -> Phone.getInt("SendToFriendScreen", "sendState") == 3, 30);
        Phone.key(-6);
        assertEquals(0, Phone.getInt("SendToFriendScreen", "screenState"));
    }
}
