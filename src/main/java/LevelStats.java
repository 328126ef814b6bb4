/*
 * Tracks experience points in 16.16 fixed point, derives a level from a threshold table, and draws
 * the header's progress bar and "Lvl/XP" label. xp, level, levelBase and nextThreshold are shared
 * static state that addXp keeps in step; addXp moves the level at most one step per call, so init
 * and load repeat it to catch up after xp is set. save and load carry xp and found in the scene
 * record. init runs once, opening or creating the "DEVICES" Bloom filter and the logo image.
 * rotatePoints fills four shared corner arrays that drawGrid then reads.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Registered as scene 8, where it takes part in the scene save/load stream.
 */
public final class LevelStats extends Component {
    /**
     * The progress bar is filled in segments of _width / 3 = 10 pixels.
     */
    private static int _width = 32;
    private static boolean initialized = false;
    /**
     * 8 << 6 = 512, the half-size of the square that rotatePoints builds.
     */
    private static int _radius = 8 << 6;
    /**
     * drawGrid scales y by _scroll / 1024, here 600 / 1024, which flattens the grid vertically.
     */
    private static int _scroll = 600;
    
    /**
     * Zero-based; the label shows level + 1. Ranges from 0 to levelThresholds.length - 1 = 11.
     */
    public static int level = 0;
    // XP thresholds in 16.16 fixed point; the last entry marks the top level
    private static long[] levelThresholds = new long[] {
        100L << 16, 750L << 16, 2500L << 16, 5000L << 16, 10000L << 16,
        20000L << 16, 40000L << 16, 80000L << 16, 150000L << 16, 300000L << 16,
        600000L << 16, 0
    };
    
    /**
     * Whole XP is xp >> 16, so addXp(1) adds 1/65536 of a point.
     */
    public static long xp = 0;
    /**
     * Threshold of the level just passed; the bar measures progress from here to nextThreshold.
     */
    private static long levelBase = 0;
    /**
     * Valid here because levelThresholds is initialised earlier in declaration order.
     */
    private static long nextThreshold = levelThresholds[level];
    private static String levelText = "";
    
    public static int found = 0;
    
    public static Image logoImage;
    
    /**
     * Persisted separately by Main.saveState(true); the periodic saves leave it out.
     */
    public static BloomFilter store = null;

    /**
     * Must write fields in the same order that load reads them.
     */
    public final void save(DataOutputStream stream) throws IOException {
        stream.writeLong(xp);
        stream.writeInt(found);
    }

    /**
     * Level is not reset here; the eleven addXp calls raise it one step per threshold xp has
     * passed, enough to go from 0 to the top level 11.
     */
    public final void load(DataInputStream stream) throws IOException {
        xp = stream.readLong();
        found = stream.readInt();
        // Example: xp = 3000 << 16 gives level 1 (past 100), then 2 (past 750), then 3 (past
        // 2500); later calls stop at the 5000 threshold.
        addXp(1);
        
        for (int i = 0; i < 10; ++i) {
            addXp(0);
        }
        
        updateLevelText();
    }

    /**
     * Guarded by initialized, so repeated calls do nothing; the flag is set only after everything
     * below succeeds.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        
        // Reuses a stored filter when one loads, otherwise creates a new one sized for 500000
        // entries.
        if ((store = BloomFilter.load("DEVICES")) == null) {
            store = BloomFilter.create(500000, "DEVICES");
        }
        
        try {
            // A failed load leaves logoImage null.
            logoImage = Main.loadImage("/1");
        } catch (Throwable t) {}
        
        addXp(1);
        
        for (int i = 0; i < 10; ++i) {
            addXp(0);
        }
        
        updateLevelText();
        initialized = true;
    }

    /**
     * Adds raw 16.16 units, then advances at most one level if xp passed the current threshold.
     */
    public static void addXp(int amount) {
        long old = xp;
        xp += amount;
        
        // At index 11, the zero end marker, no further level is checked.
        if (level < levelThresholds.length - 1) {
            if (xp > levelThresholds[level]) {
                levelBase = levelThresholds[level];
                
                // Always true at this point, since level was below length - 1 before the
                // increment.
                if (++level < levelThresholds.length) {
                    nextThreshold = levelThresholds[level];
                }
            }
        }
        
        // Rebuilds the label only when the whole-XP part changes, which limits string work and
        // repaints.
        if (xp >> 16 != old >> 16) {
            updateLevelText();
        }
    }

    /**
     * Example at start: "Lvl: 1, XP: 0/100"; at the top level the "/next" part is left off.
     */
    private static void updateLevelText() {
        levelText = "Lvl: " + (level + 1) + ", XP: " + (xp >> 16);
        
        if (level < levelThresholds.length - 1) {
            levelText = levelText + "/" + (nextThreshold >> 16);
        }
        
        Main.requestRepaint();
    }

    /**
     * Example: width 176, xp 425, base 100, next 750 gives x = 175 * 325 / 650 = 87 pixels filled.
     */
    public static void drawProgressBar(Graphics graphics) {
        if (levelThresholds == null) {
            return;
        }
        
        // At the top level the bar is drawn full width.
        int x = Main.screenWidth - 1;
        
        if (level < levelThresholds.length - 1) {
            // The product is computed in long before the cast, so large XP values do not overflow
            // int here.
            x = (int) ((Main.screenWidth - 1) * (xp - levelBase) / (nextThreshold - levelBase));
        }
        
        graphics.setClip(0, 0, x, Main.screenHeight);
        
        // Gradient segments are clipped at x, so the last one may be cut part-way.
        for (int i = 1; i < x; i += _width / 3) {
            graphics.setColor(NetUtil.blendColor(0xffc400, 0xe66d1d, i, Main.screenWidth));
            graphics.fillRect(i, BitmapFont.height, _width / 3, BitmapFont.height - 1);
        }
        
        graphics.setClip(0, 0, Main.screenWidth, Main.screenHeight);
        
        // The dark remainder and a 2-pixel marker at x show the unfilled part.
        if (level < levelThresholds.length - 1) {
            graphics.setColor(0x5e1f00);
            graphics.fillRect(x, BitmapFont.height, Main.screenWidth - 1 - x, BitmapFont.height - 1);
            graphics.setColor(0xe0b7a3);
            graphics.fillRect(x, BitmapFont.height, 2, BitmapFont.height - 1);
        }
        
        BitmapFont.drawString(graphics, levelText, Main.screenWidth / 2, BitmapFont.height - 1, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * With x and y both 0, the corners are (±_radius, ±_radius) rotated through two TrigTable
     * entries and scaled down by 256; indices 0 and 1 form the top edge, 2 and 3 the bottom edge.
     */
    public static void rotatePoints(int time) {
        int x = 0 * _radius >> 16;
        int y = 0 * _radius >> 16;
        int point = 0;
        
        for (int py = -1; py < 2; py += 2) {
            for (int px = -1; px < 2; px += 2) {
                int cx = x % (_radius * 2 / 16) + px * _radius;
                int cy = y % (_radius * 2 / 16) + py * _radius;
                int ix = (cx * TrigTable.table[298] - cy * TrigTable.table[42]) / 256;
                int iy = (cx * TrigTable.table[42] + cy * TrigTable.table[298]) / 256;
                _point_x[point] = ix;
                _point_y[point] = iy;
                ++point;
            }
        }
    }

    /**
     * Draws 16 lines between opposite edges of the rotated square in each direction; i stops at
     * 15.
     */
    public static void drawGrid(Graphics graphics) {
        int dx1 = _point_x[0] - _point_x[1];
        int dy1 = _point_y[0] - _point_y[1];
        int dx2 = _point_x[2] - _point_x[3];
        int dy2 = _point_y[2] - _point_y[3];
        
        // Line i runs from the point i/16 along edge 0→1 to the matching point along edge 2→3.
        for (int i = 0; i < 16; ++i) {
            int x1 = _point_x[0] - i * dx1 / 16;
            int y1 = _point_y[0] - i * dy1 / 16;
            int x2 = _point_x[2] - i * dx2 / 16;
            int y2 = _point_y[2] - i * dy2 / 16;
            graphics.drawLine(x1, y1 * _scroll / 1024, x2, y2 * _scroll / 1024);
        }
        
        int dx3 = _point_x[0] - _point_x[2];
        int dy3 = _point_y[0] - _point_y[2];
        int dx4 = _point_x[1] - _point_x[3];
        int dy4 = _point_y[1] - _point_y[3];
        
        // The second family joins edge 0→2 to edge 1→3.
        for (int i = 0; i < 16; ++i) {
            int x1 = _point_x[0] - i * dx3 / 16;
            int y1 = _point_y[0] - i * dy3 / 16;
            int x2 = _point_x[1] - i * dx4 / 16;
            int y2 = _point_y[1] - i * dy4 / 16;
            graphics.drawLine(x1, y1 * _scroll / 1024, x2, y2 * _scroll / 1024);
        }
    }

    static {
        // Runs when the class is first used, so these objects are built before init or any
        // drawing.
        new Random();
        new TrigTable(1, 1, 0, 200);
    }
    
    /**
     * Written by rotatePoints and read by drawGrid, in the corner order described there.
     */
    private static int[] _point_x = new int[4];
    private static int[] _point_y = new int[4];
    private static int gridOffsetX = 0;
    private static int gridOffsetY = 0;
}
