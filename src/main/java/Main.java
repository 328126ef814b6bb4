/*
 * Runs the MIDlet and drives nine scene components on one canvas from a single background loop.
 * startApp builds the scenes, picks a font resource by alpha support and width, and restores state
 * from the "BlueScanner" record in the same order saveState writes it. On its first start, run
 * executes a suite of device tests at most once and writes each result into a "J2METEST" report
 * record. It then loads icons and starts Bluetooth scanning, and loops about ten times a second to
 * handle scrolling, autosave, forced error scenes, slide transitions and repaints. Key and pointer
 * handlers turn input into actions (10 opens or refuses the exit dialog, 11 confirms or moves to
 * the next scene, 3 and 4 scroll) and set static flags that the loop and paintAll read.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable {
    public static Display display;
    public static Main instance;
    public static MainCanvas2 canvas;

    /**
     * Set by requestRepaint(); each loop pass repaints the canvas while it is true.
     */
    private static boolean requestRepaint = false;
    /**
     * When set, the loop forces scene 5 on its next pass.
     */
    public static boolean exitRequested = false;
    /**
     * Volatile because lifecycle callbacks write it while the loop thread reads it.
     */
    private static volatile boolean paused;
    /**
     * The loop runs only while this refers to its own thread, so a newer thread started by
     * startApp replaces an older one.
     */
    private static volatile Thread runThread;
    /**
     * Set when action 3 or 4 is pressed and cleared on release, so scrolling continues while the
     * key is held.
     */
    private static boolean scrollUp = false;
    private static boolean scrollDown = false;
    /**
     * Stored first in the "BlueScanner" record; once true, the test suite is skipped on later
     * starts.
     */
    private static boolean testsRun = false;
    /**
     * While false, each first start launches a ServerPingThread.
     */
    private static boolean testsDone = false;
    /**
     * While open, the soft keys show leftLabel and rightLabel, and keys answer the dialog.
     */
    private static boolean exitDialogOpen = false;

    private static String dialogText = null;
    private static String leftLabel = null;
    private static String rightLabel = null;
    /**
     * handleKey accepts answers only in mode 1.
     */
    private static int dialogMode;
    /**
     * Starts at 0, so the first loop pass saves at once and later saves follow every 120000 ms.
     */
    private static long nextSaveTime = 0;
    /**
     * Index order is also the save order; 0 to 3 can be reached by keys, while 4 to 8 are set only
     * by code.
     */
    private static Component[] scenes;
    private static byte pendingScene = -1;
    /**
     * Stays -1 until run starts; paintAll shows a plain loading screen while it is negative.
     */
    private static byte currentScene = -1;
    
    private static boolean transitionActive;
    /**
     * Milliseconds since the last switch; the slide ends at 1000.
     */
    private static int transitionTime;
    
    private static long lastFrameTime = 0;
    
    private static int fontCount = 1;
    // the scanner's icons, each followed by its dimmed form
    public static int iconCellular = 0;
    public static int iconSmartphone = 2;
    public static int iconHandheld = 4;
    public static int iconComputer = 6;
    public static int iconOther = 8;
    
    /**
     * Five icons, each with its dimmed form, make ten images.
     */
    private static int imageCount = 10;
    
    public static int screenWidth;
    public static int screenHeight;
    public static Image[] images;
    /**
     * Replaced by two font lines once the font loads; this default stays if loading fails.
     */
    public static int headerHeight = 28;
    /**
     * A 16-pixel-wide vertical strip, tiled across the screen by drawGradientBar.
     */
    public static Image gradientImage = null;
    private static int gradientHeight;
    
    /**
     * -1 matches no 0xRRGGBB colour, so the first call always paints the strip.
     */
    private static int gradientKeyA = -1;
    private static int gradientKeyB = -1;
    
    /**
     * Latest snapshot of the report bytes, replaced after each test.
     */
    private static byte[] testData;
    
    /**
     * The first call builds everything; a resume only clears paused and starts a new loop thread.
     */
    public void startApp() {
        if (instance == null) {
            instance = this;
            display = Display.getDisplay(this);
            canvas = new MainCanvas2();
            display.setCurrent( canvas );
            sleep(1000);
            // Scene 8 is LevelStats, which is never shown and only takes part in save and load.
            scenes = new Component[9];
            scenes[1] = new StatsPanel();
            scenes[0] = new BlueScannerScreen();
            scenes[3] = new AboutScreen();
            scenes[2] = new SendToFriendScreen();
            scenes[4] = new SavingScreen();
            scenes[5] = new NetworkErrorScreen();
            scenes[6] = new BluetoothOffScreen();
            scenes[7] = new OptimizingScreen();
            scenes[8] = new LevelStats();
            
            
            try {
                screenWidth = canvas.getWidth();
                screenHeight = canvas.getHeight();
                String fontRes;
                
                // Example: 16 or more alpha levels on a 240-pixel-wide screen selects "/3"; the
                // same width with fewer levels selects "/2".
                if (display.numAlphaLevels() >= 16) {
                    if (screenWidth >= 176) {
                        fontRes = "/3";
                    } else {
                        fontRes = "/5";
                    }
                } else {
                    if (screenWidth >= 176) {
                        fontRes = "/2";
                    } else {
                        fontRes = "/4";
                    }
                }
                
                // The font is read from the stream that NetUtil.openResource opens, so the open,
                // load, close order matters.
                BitmapFont.allocateFonts(fontCount);
                NetUtil.openResource(instance, fontRes);
                BitmapFont.loadFont(0, NetUtil.resourceStream);
                BitmapFont.selectFont(0);
                NetUtil.closeResource();
                
                // One row for the title and one for the XP bar, which LevelStats draws at y =
                // BitmapFont.height.
                headerHeight = BitmapFont.height << 1;
            } catch (Exception e) {}
            
            try {
                DataInputStream stream;
                // Reads in saveState's order: two flags, Bluetooth state, then scenes 0 to 8. An
                // exception drops the rest, and values already read are kept.
                if ((stream = NetUtil.openRecordStream("BlueScanner")) != null) {
                    testsRun = stream.readBoolean();
                    testsDone = stream.readBoolean();
                    BluetoothTester.readState(stream);
                    
                    if (scenes != null) {
                        for (int i = 0; i < 9; ++i) {
                            scenes[i].load(stream);
                        }
                    }
                    
                    stream.close();
                }
            } catch (Throwable t) {}
        }
        
        paused = false;
        
        // Resets the frame clock so the first delta after a resume leaves out the paused time.
        lastFrameTime = System.currentTimeMillis();
        
        runThread = new Thread(this);
        runThread.start();
    }

    public void pauseApp() {
        // The loop sees this at its next condition check and ends.
        paused = true;
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        paused = true;
        // Shows scene 4 while shutdown and the final save run.
        currentScene = 4;
        
        try {
            display.setCurrent(null);
        } catch (Exception e) {}
        
        canvas.repaint();
        BluetoothTester.shutdown();
        
        // Passes true, so the Bloom filter is saved as well.
        saveState(true);
        notifyDestroyed();
    }

    /**
     * The record is built in memory first; if any write throws, data stays null and the stored
     * record is not overwritten.
     */
    public static void saveState(boolean includeLevelStats) {
        byte[] data = null;
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream stream;
            stream = new DataOutputStream(baos);
            stream.writeBoolean(testsRun);
            stream.writeBoolean(testsDone);
            BluetoothTester.writeState(stream);
            
            if (scenes != null) {
                for (int i = 0; i < 9; ++i) {
                    scenes[i].save(stream);
                }
            }
            
            stream.flush();
            data = baos.toByteArray();
            stream.close();
        } catch (Throwable t) {}
        
        if (data != null) {
            NetUtil.writeRecord("BlueScanner", data);
        }
        
        // Only destroyApp passes true; the periodic and test-start saves leave out the large
        // filter.
        if (includeLevelStats) {
            if (LevelStats.store != null) {
                LevelStats.store.save();
            }
        }
    }

    /**
     * Calls update() on the incoming scene and resets its scroll, then hides the outgoing scene,
     * calls show() on it, and starts a 1000 ms slide.
     */
    private static void switchScene(int next) {
        byte scene = currentScene;
        currentScene = (byte) next;
        scenes[currentScene].update();
        scenes[currentScene].visible = true;
        scenes[currentScene].position = 0;
        
        if (scene >= 0) {
            scenes[scene].visible = false;
            scenes[scene].show();
        }
        
        pendingScene = scene;
        transitionTime = 0;
        transitionActive = true;
    }

    public void run() {
        // the first start sets up; a resume after a pause only runs the loop again
        if (currentScene < 0) {
            // Scene 7 is shown while the tests and loading run.
            currentScene = 7;
        
            if (!testsRun) {
                testsRun = true;
                // Saved before the tests so a test that hangs or crashes is not run again on the
                // next start.
                saveState(false);
                ByteArrayOutputStream baos = new ByteArrayOutputStream(15000);
                DataOutputStream stream = new DataOutputStream(baos);
            
                // header of the test report record
                try {
                    stream.writeInt(-167728577);
                    stream.writeInt(-1915599414);
                } catch (Exception e) {}
            
                // Used only for the total time printed at the end.
                long start = System.currentTimeMillis();
            
                try {
                    System.out.println("Running Test: TestKeyInput");
                    // Each test has its own try, so a missing class or failure skips only that
                    // test.
                    runTest((StreamWriter) Class.forName("KeyInputTest").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                try {
                    System.out.println("Running Test: TestMIDP10Graphics");
                    runTest((StreamWriter) Class.forName("MIDP10GraphicsTest").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                // Puts the canvas back if another displayable has become current.
                if (display.getCurrent() != canvas) {
                    display.setCurrent(canvas);
                }
            
                try {
                    System.out.println("Running Test: TestMIDP20Graphics");
                    // Throws if the platform lacks this API, so the test class is never loaded
                    // there.
                    Class.forName("javax.microedition.lcdui.game.GameCanvas");
                    runTest((StreamWriter) Class.forName("GraphicsInfo").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                if (display.getCurrent() != canvas) {
                    display.setCurrent(canvas);
                }
            
                try {
                    System.out.println("Running Test: TestM3G");
                    Class.forName("javax.microedition.m3g.Graphics3D");
                    runTest((StreamWriter) Class.forName("M3GPropertiesTest").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                try {
                    System.out.println("Running Test: TestMMAPISubset");
                    Class.forName("javax.microedition.media.Manager");
                    runTest((StreamWriter) Class.forName("MmapiInfoTest").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                try {
                    System.out.println("Running Test: TestAMMS");
                    Class.forName("javax.microedition.amms.GlobalManager");
                    runTest((StreamWriter) Class.forName("AmmsReport").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                try {
                    System.out.println("Running Test: TestSensorAPI");
                    Class.forName("javax.microedition.sensor.SensorManager");
                    runTest((StreamWriter) Class.forName("SensorReport").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                try {
                    System.out.println("Running Test: TestPerformance");
                    runTest((StreamWriter) Class.forName("PerformanceTest").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                try {
                    System.out.println("Running Test: TestSystemProperties");
                    runTest((StreamWriter) Class.forName("SystemPropertiesTest").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                try {
                    System.out.println("Running Test: TestMemory");
                    runTest((StreamWriter) Class.forName("MemoryTest").newInstance(), stream, baos);
                } catch (Throwable t) {}
            
                try {
                    BluetoothTester.getInstance().writeResult(stream);
                    stream.flush();
                    // The record is rewritten with everything gathered so far.
                    testData = baos.toByteArray();
                    NetUtil.writeRecord("J2METEST", testData);
                } catch (Throwable t) {}
            
                try {
                    // Ends the report; the final record holds every result followed by "STOP".
                    stream.writeUTF("STOP");
                    stream.flush();
                    testData = baos.toByteArray();
                    NetUtil.writeRecord("J2METEST", testData);
                    stream.close();
                    baos.close();
                } catch (Throwable t) {}
            
                System.out.println("All tests complete, time: " + (System.currentTimeMillis() - start));
            }
        
            if (!testsDone) {
                ServerPingThread pingThread = new ServerPingThread();
                pingThread.start();
            }
        
            try {
                String imageRes;
            
                // Picks the larger icon set for screens at least 176 pixels wide.
                if (screenWidth >= 176) {
                    imageRes = "/7";
                } else {
                    imageRes = "/6";
                }
            
                NetUtil.openResource(instance, imageRes);
                images = NetUtil.loadImages(imageCount);
                NetUtil.closeResource();
            } catch (Exception e) {}
        
            BluetoothTester.startThread();
            LevelStats.init();
            // Scene 0 is shown directly, with no slide.
            currentScene = 0;
            scenes[currentScene].update();
            scenes[currentScene].visible = true;
        }
        
        while (!paused && runThread == Thread.currentThread()) {
            try {
                long time = System.currentTimeMillis();
                long delta = time - lastFrameTime;
                lastFrameTime = time;
                
                // Paces frames at about 100 ms. Example: 30 ms since the last frame gives a 70 ms
                // sleep and delta 100; slower frames sleep only 10 ms and keep their real delta.
                if (delta < 100) {
                    sleep(100 - delta);
                    delta = 100;
                } else {
                    sleep(10);
                }
                
                if (nextSaveTime < time) {
                    nextSaveTime = time + 120000;
                    saveState(false);
                }
                
                // Read every pass to follow changes in canvas size.
                screenWidth = canvas.getWidth();
                screenHeight = canvas.getHeight();
                
                // The error scenes are set directly, without switchScene or a transition.
                if (exitRequested && currentScene != 5) {
                    currentScene = 5;
                    requestRepaint();
                }
                
                if (BluetoothTester.scanFailed && currentScene != 6) {
                    currentScene = 6;
                    requestRepaint();
                }
                
                Component c;
                
                if (scenes != null && (c = scenes[currentScene]) != null) {
                    c.hide();
                    
                    // scroll position is 16.16 fixed point
                    if (scrollDown) {
                        // Position moves by delta * c.delay in 16.16 units. The clamp lets the
                        // bottom of content height c.cursor reach the screen bottom: cursor 400 on
                        // a 320-pixel screen caps position at 80 << 16.
                        c.position = (int) (c.position + delta * c.delay);
                        
                        if ((c.position >> 16) + screenHeight > c.cursor) {
                            // Shift binds looser than minus, so this is (cursor - screenHeight) <<
                            // 16; short content makes it negative, and it is then set to 0.
                            c.position = c.cursor - screenHeight << 16;
                            
                            if (c.position < 0) {
                                c.position = 0;
                            }
                        }
                    }
                    
                    if (scrollUp) {
                        c.position = (int) (c.position - delta * c.delay);
                        
                        if (c.position < 0) {
                            c.position = 0;
                        }
                    }
                    
                    if (scrollDown || scrollUp) {
                        requestRepaint();
                    }
                }
                
                if (transitionActive) {
                    transitionTime = (int) (transitionTime + delta);
                    
                    if (transitionTime >= 1000) {
                        transitionActive = false;
                    }
                    
                    requestRepaint();
                }
                
                if (requestRepaint) {
                    canvas.repaint();
                }
                
                // Forces any pending paint to run now on each pass; the surrounding catch keeps
                // the loop alive after any error.
                canvas.serviceRepaints();
            } catch (Throwable t) {}
        }
    }

    /**
     * Returns null instead of throwing when the image cannot be created.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Throwable t) {}
        
        return null;
    }

    public static void paintAll(Graphics graphics) {
        if (scenes != null && currentScene >= 0) {
            Graphics g = graphics;
            Component c;
            
            if ((c = scenes[currentScene]) != null) {
                if (transitionActive) {
                    // Example: width 240 at 250 ms gives x = 60, so the scene is drawn from 178
                    // with a 2-pixel black edge to its left, and slides left until it reaches 0.
                    int x = screenWidth * transitionTime / 1000;
                    g.translate(screenWidth - x - 2, 0);
                    g.setColor(0);
                    g.fillRect(-2, headerHeight, 2, screenHeight);
                    c.drawAt(g, c.position >> 16);
                    // Undoes the translation exactly, so later drawing uses screen coordinates.
                    g.translate(x - screenWidth + 2, 0);
                } else {
                    c.drawAt(g, c.position >> 16);
                    
                    if (c.cursor > screenHeight) {
                        // Example: height 320, header 28, font 14 gives track 274; with cursor 640
                        // the thumb is 137, and position 160 puts it 137 * 160 / 320 = 68 pixels
                        // down.
                        int track = screenHeight - headerHeight - BitmapFont.height - 4;
                        int thumb = track * screenHeight / c.cursor;
                        int offset = (track - thumb) * (c.position >> 16) / (c.cursor - screenHeight);
                        g.setColor(0xa0a0a0);
                        g.fillRect(screenWidth - 3, headerHeight + 2, 2, track);
                        g.setColor(0xFFFFFF);
                        g.fillRect(screenWidth - 3, headerHeight + 2 + offset, 2, thumb);
                    }
                }
            }
            
            if (exitDialogOpen) {
                int width = screenWidth - (BitmapFont.height << 1);
                // The first drawWrapped call's return value is used as the text height, plus one
                // and a half lines of padding.
                int height = BitmapFont.drawWrapped(null, dialogText, 0, 0, width, Graphics.HCENTER | Graphics.TOP);
                height += BitmapFont.height * 3 / 2;
                int left = (screenWidth - width) / 2;
                int top = BitmapFont.height * 5 / 2;
                // The clip limits the full-width gradient to the dialog box.
                g.setClip(left, top, width, height);
                drawGradientBar(g, 0x505050, 0xc0c0c0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.drawRect(left - 1, top - 1, width + 1, height + 1);
                g.setColor(0x808080);
                g.drawRect(left - 2, top - 2, width + 3, height + 3);
                BitmapFont.setColor(-1);
                BitmapFont.drawWrapped(g, dialogText, left + width / 2, top, width, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (screenWidth > 0) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(0);
            graphics.drawString("Loading...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Fills the header black, draws the centred title on the first row, and draws the XP bar below
     * it.
     */
    public static void drawHeader(Graphics graphics, String title) {
        BitmapFont.selectFont(0);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, headerHeight);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        
        if (title != null) {
            BitmapFont.setColor(0xFFFFFF);
            BitmapFont.drawString(graphics, title, screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        }
        
        LevelStats.drawProgressBar(graphics);
    }

    public static int drawExitKeys(Graphics graphics) {
        return drawSoftKeys(graphics, "Exit", "Next \u00bb");
    }

    /**
     * While the exit dialog is open, its labels replace the given ones; returns the strip height
     * so callers can leave room for it.
     */
    public static int drawSoftKeys(Graphics graphics, String left, String right) {
        BitmapFont.selectFont(0);
        byte fontHeight = BitmapFont.height;
        BitmapFont.setColor(0xFFFFFF);
        graphics.setColor(0);
        graphics.fillRect(0, screenHeight - fontHeight, screenWidth, fontHeight);
        
        if (exitDialogOpen) {
            if (leftLabel != null) {
                BitmapFont.drawString(graphics, leftLabel, 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            
            if (rightLabel != null) {
                BitmapFont.drawString(graphics, rightLabel, screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        } else {
            if (left != null) {
                BitmapFont.drawString(graphics, left, 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            }
            
            if (right != null) {
                BitmapFont.drawString(graphics, right, screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        
        return fontHeight;
    }

    /**
     * The strip height is fixed when the image is first created; later calls only retint it and
     * tile it every 16 pixels from the header down.
     */
    public static void drawGradientBar(Graphics graphics, int colorA, int colorB) {
        if (gradientImage == null) {
            gradientHeight = screenHeight - headerHeight - BitmapFont.height;
            gradientImage = Image.createImage(16, gradientHeight);
        }
        
        // the gradient strip is only redrawn when the colours change
        if (colorA != gradientKeyA || colorB != gradientKeyB) {
            gradientKeyA = colorA;
            gradientKeyB = colorB;
            Graphics g = gradientImage.getGraphics();
            
            for (int y = gradientHeight; --y >= 0;) {
                g.setColor(NetUtil.blendColor(colorA, colorB, y, gradientHeight));
                g.fillRect(0, y, 16, 1);
            }
        }
        
        for (int x = 0; x < screenWidth; x += 16) {
            graphics.drawImage(gradientImage, x, headerHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws a white frame at x = 2, a black inside one pixel smaller on each side, and a gradient
     * fill of width * value / max; a max of 0 leaves it empty. Example: width 100, value 30, max
     * 60 fills 49 of the 98 inner pixels.
     */
    public static void drawProgressFill(Graphics graphics, int value, int max, int offset, int y, int width, int height, int colorA, int colorB) {
        graphics.setColor(0xffffff);
        graphics.fillRect(2, y, width, height);
        ++y;
        width -= 2;
        height -= 2;
        graphics.setColor(0);
        graphics.fillRect(3, y, width, height);
        int len;
        
        if (max == 0) {
            len = 0;
        } else {
            len = width * value / max;
        }
        
        graphics.setClip(3, y, len, height);
        
        for (int i = 0; i < width; i += 4) {
            graphics.setColor(NetUtil.blendColor(colorA, colorB, i, width - 4));
            graphics.fillRect(i + 3, y, 4, height);
        }
        
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Keys go to the current scene first; number keys 1 to 4 are tried next, then the action
     * handler and the scroll flags.
     */
    public static void handleKey(int key) {
        int action = NetUtil.mapKeyToAction(key, canvas);
        
        if (exitDialogOpen) {
            // Only mode 1 dialogs answer keys: 10 closes the dialog, 11 closes it and exits.
            if (dialogMode != 1) {
                return;
            }
            
            if (action == 10) {
                exitDialogOpen = false;
            } else if (action == 11) {
                exitDialogOpen = false;
                instance.destroyApp(true);
            }
        } else {
            boolean handled = false;
            
            if (scenes != null && currentScene >= 0) {
                Component c;
                
                if ((c = scenes[currentScene]) != null) {
                    handled = c.handleKey(key, action);
                }
                
                // number keys 1..4 jump directly to a scene
                int scene = key - Canvas.KEY_NUM1;
                
                // Ignored when the scene is already current.
                if (!handled && scene != currentScene && scene >= 0 && scene < 4) {
                    switchScene(scene);
                    handled = true;
                }
            }
            
            if (!handled) {
                triggerAction(action);
                
                if (action == 3) {
                    scrollUp = true;
                }
                
                if (action == 4) {
                    scrollDown = true;
                }
            }
            
            requestRepaint();
        }
    }

    /**
     * Action 10 opens the exit dialog; action 11 moves to the next of scenes 0 to 3.
     */
    private static void triggerAction(int key) {
        // a tap on the open dialog's soft keys answers it: No, Yes
        if (exitDialogOpen) {
            exitDialogOpen = false;
            
            if (key == 11) {
                instance.destroyApp(true);
            }
            
            return;
        }
        
        if (key == 10) {
            dialogText = "Do you really want to exit the application?";
            leftLabel = "No";
            rightLabel = "Yes";
            dialogMode = 1;
            exitDialogOpen = true;
        }
        
        if (key == 11) {
            int next;
            
            // Example: from scene 3, or from an error scene such as 5, next becomes 0.
            if ((next = currentScene + 1) >= 4) {
                next = 0;
            }
            
            switchScene(next);
        }
    }

    /**
     * Clears the scroll flag for whichever direction was released.
     */
    public static void releaseKey(int key) {
        int action;
        
        if ((action = NetUtil.mapKeyToAction(key, canvas)) == 3) {
            scrollUp = false;
        }
        
        if (action == 4) {
            scrollDown = false;
        }
    }

    /**
     * Taps in the bottom strip act as soft keys: within four font heights of the left edge as
     * action 10, of the right edge as 11; taps are ignored during a slide.
     */
    public static void handlePointer(int x, int y) {
        if (!transitionActive && y > screenHeight - BitmapFont.height) {
            if (x < BitmapFont.height << 2) {
                triggerAction(10);
            } else if (x > screenWidth - (BitmapFont.height << 2)) {
                triggerAction(11);
            }
        }
    }

    /**
     * An interrupted sleep simply returns early.
     */
    public static void sleep(long duration) {
        try {
            Thread.sleep(duration);
        } catch (Exception e) {}
    }

    public static void requestRepaint() {
        requestRepaint = true;
    }
    
    static byte[] getTestData() {
        return testData;
    }
    
    static byte[] setTestData(byte[] d) {
        testData = d;
        
        return d;
    }
    
    /**
     * Appends one test's result and rewrites the whole report record so far, so earlier results
     * survive a later failure.
     */
    private static void runTest(StreamWriter test, DataOutputStream stream, ByteArrayOutputStream baos) throws IOException {
        test.runTest();
        test.writeResult(stream);
        stream.flush();
        testData = baos.toByteArray();
        NetUtil.writeRecord("J2METEST", testData);
    }


    /**
     * Sets testsDone to true whatever the argument; it is persisted by the next saveState.
     */
    static boolean markTestsDone(boolean done) {
        testsDone = true;
        return true;
    }

}
