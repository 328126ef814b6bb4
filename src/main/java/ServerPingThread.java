/**
 * Uploads the device test report to the game server.
 */
public final class ServerPingThread extends Thread {
    public void run() {
        byte[] data = Main.getTestData();

        if (data == null) {
            data = Main.setTestData(NetUtil.readRecord("J2METEST"));
        }

        if (data == null) {
            return;
        }

        DataChunk reply = NetUtil.chunkedPost("http://sync.example/server/", data, 0, data.length);

        if (reply != null && reply.tag == 200) {
            Main.markTestsDone(true);
            Main.saveState(false);
        } else if (reply != null && reply.tag == -2) {
            Main.exitRequested = true;
        }
    }
}
