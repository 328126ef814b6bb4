import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class NavigationTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.startStandIns("stubs/bluecove.emulator.properties");
        Phone.start();
        Phone.await("the BlueScanner screen", () -> scene() == 0, 60);
    }

    private static int scene() throws Exception {
        return Phone.getInt("Main", "currentScene");
    }

    @Test
    public void nextWrapsNumberKeysJumpAndExitAsksFirstByKeyOrTap() throws Exception {
        int[] next = new int[4];

        for (int i = 0; i < 4; ++i) {
            Phone.key(-7);
            next[i] = scene();
        }

        assertArrayEquals(new int[] { 1, 2, 3, 0 }, next);
        Phone.key('4');
        assertEquals("AboutScreen", ((Object[]) Phone.get("Main", "scenes"))[scene()].getClass().getName());
        Phone.key(-6);
        assertEquals("Do you really want to exit the application?", Phone.get("Main", "dialogText"));
        assertTrue((Boolean) Phone.get("Main", "exitDialogOpen"));
        Phone.key(-6);
        assertEquals(false, Phone.get("Main", "exitDialogOpen"));
        assertTrue(Phone.running());
        // taps on the soft keys' labels act as the keys do, on the dialog too
        Phone.await("the end of the slide", () -> !(Boolean) Phone.get("Main", "transitionActive"), 5);
        int bottom = Phone.getInt("Main", "screenHeight") - 2;
        Phone.tap(2, bottom);
        assertTrue((Boolean) Phone.get("Main", "exitDialogOpen"));
        Phone.tap(2, bottom);
        assertEquals(false, Phone.get("Main", "exitDialogOpen"));
        Phone.tap(2, bottom);
        Phone.tap(Phone.getInt("Main", "screenWidth") - 2, bottom);
        Phone.await("the game ended", () -> !Phone.running(), 10);
        assertEquals(4, scene());
    }

    @Test
    public void keypadAndSoftKeysMapToActions() throws Exception {
        Object canvas = Phone.get("Main", "canvas");
        int[] keys = { '2', '4', '5', '6', '8', -1, -2, -3, -4, -5, -6, -7 };
        int[] actions = new int[keys.length];

        for (int i = 0; i < keys.length; ++i) {
            actions[i] = (Integer) Phone.call("NetUtil", "mapKeyToAction", keys[i], canvas);
        }

        assertArrayEquals(new int[] { 3, 1, 5, 2, 4, 3, 4, 1, 2, 5, 10, 11 }, actions);
    }
}
