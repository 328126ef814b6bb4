import java.security.Permission;

import org.junit.Test;

public class NetworkErrorTest {
    @Test
    public void aConnectionRefusedForSecurityShowsNetworkErrorAndFireCloses() throws Exception {
        Phone.startStandIns("stubs/bluecove.emulator.properties");
        final int server = Integer.getInteger("http.proxyPort");
        // the phone's user does not allow data connections
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
            }

            public void checkConnect(String host, int port) {
                if (port == server) {
                    throw new SecurityException("data connections are not allowed");
                }
            }
        });
        Phone.start();
        Phone.await("Network Error", () -> Phone.getInt("Main", "currentScene") == 5, 60);
        Phone.key(-5);
        Phone.await("the game ended", () -> !Phone.running(), 10);
    }
}
