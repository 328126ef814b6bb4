import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game with the stand-ins that the README's start command starts, each in its own JVM, and the
 * built jad in MicroEmulator's Headless launcher (no display) in this JVM. The game's classes come from
 * its jar through MicroEmulator's class loader, so they are reached by name.
 */
public class Phone {
    static final File dir = createDir();
    static final File report = new File(dir, "report.bin");
    static final File outbox = new File(dir, "sms.txt");
    static final File inbox = new File(dir, "inbox");
    private static final List<Process> processes = new ArrayList<Process>();
    private static ClassLoader game;

    private static File createDir() {
        try {
            return Files.createTempDirectory(new File("target").toPath(), "phone").toFile().getAbsoluteFile();
        } catch (IOException e) {
            throw new Error(e);
        }
    }

    // The Bluetooth emulator with the given settings, its devices, and the game server serving the built jar
    static void startStandIns(String emulatorSettings) throws Exception {
        startStandIns(emulatorSettings, "target/BlueScanner.jar");
    }

    static void startStandIns(String emulatorSettings, String jar) throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                for (Process p : processes) {
                    p.destroyForcibly();
                }
            }
        });
        int rmiPort = freePort();
        int httpPort = freePort();
        String lib = "target/lib/";
        String bluecove = lib + "bluecove.jar" + File.pathSeparator + lib + "bluecove-emu.jar" + File.pathSeparator + "target/BlueScanner-stubs.jar";
        String settings = "-Dbluecove.emulator.properties=" + emulatorSettings;
        String registry = "-Dbluecove.emu.rmiRegistryPort=" + rmiPort;
        inbox.mkdir();
        run("emulator", "-cp", bluecove, settings, "com.intel.bluetooth.emu.EmuServer", "--port", "" + rmiPort);
        awaitPort(rmiPort);
        run("devices", "-cp", bluecove, settings, registry, "-Dobex.inbox=" + inbox, "standin.NearbyDevices");
        run("server", "-cp", "target/BlueScanner-stubs.jar", "standin.GameServer", "" + httpPort, jar, report.getPath());
        awaitPort(httpPort);
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost");
        System.setProperty("bluecove.emu.rmiRegistryPort", "" + rmiPort);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + httpPort);
        System.setProperty("sms.outbox", outbox.getPath());
        System.setProperty("user.home", dir.getPath());
    }

    // Starts the MIDlet from the built jad; record stores are files, kept from one start to the next
    static void start() throws Exception {
        Headless.main(new String[] { "--rms", "file", new File("target/BlueScanner.jad").getAbsolutePath() });
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    // The stand-ins with the usual devices and a files server serving the jar, then the game until it has named them
    static void startAmongDevices(String jar) throws Exception {
        startStandIns("stubs/bluecove.emulator.properties", jar);
        start();
        await("the four devices named", () -> devices().size() == 4, 90);
    }

    static boolean running() {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        return current != null && current.getClass().getClassLoader() == game;
    }

    static void key(int code) throws Exception {
        MIDlet midlet = (MIDlet) get("Main", "instance");
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
        Thread.sleep(300);
    }

    static void tap(int x, int y) throws Exception {
        MIDlet midlet = (MIDlet) get("Main", "instance");
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerPressed(x, y);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerReleased(x, y);
        Thread.sleep(300);
    }

    static Object get(String className, String field) throws Exception {
        Field f = game.loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static int getInt(String className, String field) throws Exception {
        return ((Number) get(className, field)).intValue();
    }

    static Object call(String className, String method, Object... args) throws Exception {
        for (Method m : game.loadClass(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }

        throw new NoSuchMethodException(className + "." + method);
    }

    static int xp() throws Exception {
        return (int) (((Long) get("LevelStats", "xp")) >> 16);
    }

    // name -> OBEX channel of each named device in the scanner's list
    static Map<String, Integer> devices() throws Exception {
        Map<String, Integer> named = new HashMap<String, Integer>();
        Object list = call("BluetoothTester", "getDeviceQueue");

        for (Object node = list.getClass().getMethod("getHead").invoke(list); node != null; node = call("LinkedObjectList", "getNextNode", node)) {
            Object device = call("LinkedObjectList", "getNodeValue", node);
            String name = (String) device.getClass().getField("name").get(device);

            if (name != null) {
                named.put(name, (Integer) device.getClass().getField("obexChannel").get(device));
            }
        }

        return named;
    }

    static void await(String what, Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;

        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }

            Thread.sleep(100);
        }
    }

    // Runs the class's main in a new JVM set up as this one, and waits for its end
    static int runInNewJvm(Class<?> main) throws Exception {
        List<String> args = new ArrayList<String>();
        args.add("-cp");
        args.add(System.getProperty("java.class.path"));
        args.add("-Dsun.reflect.inflationThreshold=2147483647");

        for (String p : new String[] { "bluecove.stack", "bluecove.emu.rmiRegistryHost", "bluecove.emu.rmiRegistryPort", "http.proxyHost",
                "http.proxyPort", "sms.outbox", "user.home" }) {
            args.add("-D" + p + "=" + System.getProperty(p));
        }

        args.add(main.getName());
        return run(main.getName(), args.toArray(new String[0])).waitFor();
    }

    private static Process run(String name, String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");

        for (String a : args) {
            command.add(a);
        }

        File log = new File(dir, name + ".log");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        processes.add(process);
        return process;
    }

    static String log(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name + ".log").toPath()), "UTF-8");
    }

    // The phone's HTTP proxy from now on: a server that reads each request, answers with the head and as many
    // bytes of body as given, then drops the connection, as a reply cut off halfway does
    static void proxyDroppingReplies(final String head, final int bodyBytes) throws IOException {
        final ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread() {
            public void run() {
                while (true) {
                    try (Socket socket = server.accept()) {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        int length = 0;

                        for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                length = Integer.parseInt(line.substring(15).trim());
                            }
                        }

                        in.readFully(new byte[length]);
                        socket.getOutputStream().write(head.getBytes("ISO-8859-1"));
                        socket.getOutputStream().write(new byte[bodyBytes]);
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        System.setProperty("http.proxyPort", "" + server.getLocalPort());
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static void awaitPort(final int port) throws Exception {
        await("port " + port, () -> {
            try {
                new Socket("127.0.0.1", port).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }, 30);
    }
}
