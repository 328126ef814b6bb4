import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DownloadFailedTest {
    @Test
    public void withNoJarOrACutOffOneTheDownloadFailsAndOffersRetryAndBack() throws Exception {
        Phone.startAmongDevices("target/no-such.jar");
        Phone.key('3');
        SendToFriendTest.sendToPhone();
        Phone.await("Download Failed", () -> Phone.getInt("SendToFriendScreen", "sendState") == 3, 30);
        assertNull(Phone.call("NetUtil", "readRecord", "S2FJARFILE"));
        Phone.key(-7);
        Phone.await("Download Failed again", () -> Phone.getInt("SendToFriendScreen", "sendState") == 3, 30);
        Phone.key(-6);
        assertEquals(0, Phone.getInt("SendToFriendScreen", "screenState"));
        // a jar cut off halfway is no jar to send
        Phone.proxyDroppingReplies("HTTP/1.1 200 OK\r\nContent-Length: 4000\r\n\r\n", 1000);
        SendToFriendTest.sendToPhone();
        Phone.await("Download Failed", () -> Phone.getInt("SendToFriendScreen", "sendState") == 3, 30);
        assertNull(Phone.call("NetUtil", "readRecord", "S2FJARFILE"));
    }
}
