import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as the README's start command does, with no display: the stand-ins in their own JVMs,
 * then the built jad in MicroEmulator's Headless launcher in this JVM. The game's classes come from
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
            return Files.createTempDirectory("phone").toFile();
        } catch (IOException e) {
            throw new Error(e);
        }
    }

    // The Bluetooth emulator with the given settings, its devices, and the game server
    static void startStandIns(String emulatorSettings) throws Exception {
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
        run("server", "-cp", "target/BlueScanner-stubs.jar", "standin.GameServer", "" + httpPort, "target/BlueScanner.jar", report.getPath());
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

    static void await(String what, Callable<Boolean> condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;

        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }

            Thread.sleep(100);
        }
    }

    private static void run(String name, String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");

        for (String a : args) {
            command.add(a);
        }

        File log = new File(dir, name + ".log");
        processes.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start());
    }

    static String log(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name + ".log").toPath()), "UTF-8");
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
