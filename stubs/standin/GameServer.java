// Stand-in for the game's servers, which are not rebuilt: the game server (http://sync.example/server/)
// and the files server (http://files.example/hunter/BlueScanner.jar). MicroEmulator's JVM reaches it as
// its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so the game's URLs stay as they are.
// Usage: GameServer PORT JAR REPORT. Bodies come in chunks (?mchnk=TAG-TOTAL-OFFSET-LENGTH); a sync is
// answered with stats computed from every player heard from since the start; a device test report is
// written to the file REPORT; a GET of the jar serves the file JAR, or 404 when there is none.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class GameServer implements HttpHandler {
    private static final int MAGIC = -167728577;
    private static final int SYNC = -1926587645;
    private static final int REPORT = -1915599414;
    private static final long ACTIVE_MILLIS = 24 * 60 * 60 * 1000L;

    private final File jar;
    private final File report;
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<Long, long[]> players = new HashMap<Long, long[]>(); // address -> {xp, found, last sync}
    private final Set<Long> devices = new HashSet<Long>();
    private int nextTag;

    GameServer(File jar, File report) {
        this.jar = jar;
        this.report = report;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new GameServer(new File(args[1]), new File(args[2])));
        server.start();
        System.out.println("game server on port " + args[0]);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();

            if (exchange.getRequestMethod().equals("GET") && path.endsWith("/BlueScanner.jar")) {
                if (jar.isFile()) {
                    reply(exchange, 200, Files.readAllBytes(jar.toPath()));
                } else {
                    reply(exchange, 404, null);
                }
            } else if (exchange.getRequestMethod().equals("POST") && path.equals("/server/") && query != null && query.startsWith("mchnk=")) {
                receiveChunk(exchange, query.substring(6).split("-"));
            } else {
                reply(exchange, 404, null);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, null);
        }
    }

    private void receiveChunk(HttpExchange exchange, String[] chunk) throws IOException {
        int total = Integer.parseInt(chunk[1]);
        int offset = Integer.parseInt(chunk[2]);
        int length = Integer.parseInt(chunk[3]);
        byte[] body = chunk[0].equals("X") ? new byte[total] : uploads.remove(chunk[0]);

        if (body == null || body.length != total || offset + length > total) {
            reply(exchange, 400, null);
            return;
        }

        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        in.readFully(body, offset, length);

        if (offset + length < total) {
            String tag = "T" + (++nextTag);
            uploads.put(tag, body);
            reply(exchange, 200, tag.getBytes("UTF-8"));
            return;
        }

        DataInputStream data = new DataInputStream(new ByteArrayInputStream(body));

        if (data.readInt() != MAGIC) {
            reply(exchange, 400, null);
            return;
        }

        int kind = data.readInt();

        if (kind == SYNC) {
            reply(exchange, 200, sync(data));
        } else if (kind == REPORT) {
            OutputStream out = new FileOutputStream(report);
            out.write(body);
            out.close();
            System.out.println("device test report received, " + total + " bytes");
            reply(exchange, 200, null);
        } else {
            reply(exchange, 400, null);
        }
    }

    private byte[] sync(DataInputStream in) throws IOException {
        in.readInt(); // protocol version
        long address = in.readLong();
        int found = in.readInt();
        int xp = in.readInt();
        in.readInt(); // sent by Bluetooth
        in.readInt(); // sent by SMS
        int count = in.readInt();

        for (int i = 0; i < count; ++i) {
            devices.add(in.readLong());
            in.readInt(); // device class

            if (in.readBoolean()) {
                in.readUTF();
            }

            in.readInt(); // OBEX channel
        }

        long now = System.currentTimeMillis();
        players.put(address, new long[] { xp, found, now });
        int ranking = 1;
        long topXp = 0;
        long topFound = 0;
        int active = 0;

        for (long[] player : players.values()) {
            ranking += player[0] > xp ? 1 : 0;
            topXp = Math.max(topXp, player[0]);
            topFound = Math.max(topFound, player[1]);
            active += now - player[2] < ACTIVE_MILLIS ? 1 : 0;
        }

        System.out.println("sync from " + Long.toHexString(address) + ": xp " + xp + ", found " + found + ", devices " + count);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(answer);
        out.writeInt(ranking);
        out.writeInt((int) topXp);
        out.writeInt((int) topFound);
        out.writeInt(players.size());
        out.writeInt(active);
        out.writeInt(devices.size());
        out.writeInt(count);
        return answer.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);

        if (body != null) {
            exchange.getResponseBody().write(body);
        }

        exchange.close();
    }
}
