/*
 * Renders a scrollable statistics screen, with the player's own figures from LevelStats above
 * global figures from BluetoothTester, over a gradient and a grid. drawAt draws the scrolling
 * content first, offset by the scroll value it is given, then restores the offset and clip to draw
 * the fixed header and exit keys. It stores the total content height in cursor. Pressing the pound
 * key zeroes BluetoothTester.nextSyncTime and reports the key as handled.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StatsPanel extends Component {
    public void update() {
        // Each update passes the same fixed argument to LevelStats; what the rotation does is
        // decided there.
        LevelStats.rotatePoints(0x2A00);
    }

    public void show() {
    }

    public void hide() {
    }

    public void drawAt(Graphics g, int i) {
        BitmapFont.selectFont(0);
        int lh = BitmapFont.height;
        int w = Main.screenWidth;
        int h = Main.screenHeight;
        // The clip is three screens tall so that the grid and the rows can be painted below the
        // first screen while scrolled.
        g.setClip(0, 0, w, h * 3);
        Main.drawGradientBar(g, 0x172501, 0x07C74B);
        final int cx = (w / 2);
        // The grid origin sits at the horizontal centre and three quarters of the way down the
        // tall area, for example (120, 240) when w is 240 and h is 320. The translation is undone
        // before the text is drawn.
        final int cy = ((h * 3) / 4);
        g.translate(cx, cy);
        g.setColor(0x172501);
        LevelStats.drawGrid(g);
        g.translate(-cx, -cy);
        // The scroll offset moves the content up by i pixels. It is reversed before the header so
        // the header and exit keys stay fixed.
        g.translate(0, -i);
        int y = Main.headerHeight + (lh / 2);
        BitmapFont.setColor(0xFFFFFF);
        drawHeader(g, "Your stats", y);
        y += lh;
        // The low 16 bits of the long xp are dropped before display.
        drawRow(g, "XP:", (int)(LevelStats.xp >> 16), y);
        y += lh;
        // The stored level is shown plus one.
        drawRow(g, "Level:", LevelStats.level + 1, y);
        y += lh;
        drawRow(g, "Found:", LevelStats.found, y);

        y += lh;
        drawRow(g, "Ranking:", BluetoothTester.ranking, y);
        // This adds an extra half line of space before the second section.
        y += lh * 3 / 2;
        drawHeader(g, "Global stats", y);
        y += lh;
        drawRow(g, "Top XP:", BluetoothTester.topXp, y);
        y += lh;
        drawRow(g, "Top Found:", BluetoothTester.topFound, y);
        y += lh;
        drawRow(g, "Total Found:", BluetoothTester.totalFound, y);
        y += lh;
        drawRow(g, "Total Players:", BluetoothTester.totalPlayers, y);
        y += lh;
        drawRow(g, "Active Players:", BluetoothTester.activePlayers, y);
        y += lh;
        g.translate(0, i);

        g.setClip(0, 0, w, h);
        Main.drawHeader(g, "(2) Stats");
        // cursor ends as the content height plus one and a half lines. With headerHeight 20 and lh
        // 10, y starts at 25, grows by 115 to 140, and cursor becomes 155.
        this.cursor = y + lh * 3 / 2;

        Main.drawExitKeys(g);
    }

    /**
     * Tiles the logo across a band one text line high at y, clipped to that band, then draws the
     * title at the left edge. The caller's clip is saved first and restored whether or not a logo
     * exists.
     */
    private static void drawHeader(final Graphics g, final String title, final int y) {
        final int oldx = g.getClipX();
        final int oldy = g.getClipY();
        final int oldw = g.getClipWidth();
        final int oldh = g.getClipHeight();
        if (LevelStats.logoImage != null) {
            int w = LevelStats.logoImage.getWidth();

            // tile the image across one text line
            g.setClip(0, y, Main.screenWidth, BitmapFont.height);
            for (int j = 0; j < Main.screenWidth; j += w) {
                g.drawImage(LevelStats.logoImage, j, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(oldx, oldy, oldw, oldh);

        BitmapFont.drawString(g, title, 2, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawRow(Graphics g, String label, int value, int y) {
        // The label is inset from the left, and the value is right-aligned with the same inset (2
        // plus half a line height) from the right edge.
        BitmapFont.drawString(g, label, 2 + (BitmapFont.height / 2), y, Graphics.TOP | Graphics.LEFT);
        BitmapFont.drawString(g, String.valueOf(value), Main.screenWidth - 2 - (BitmapFont.height / 2), y, Graphics.TOP | Graphics.RIGHT);

    }

    /**
     * Returns true only for pound, after zeroing nextSyncTime. All other keys return false.
     */
    public boolean handleKey(int keyCode, int action) {
        if (keyCode == Canvas.KEY_POUND) {
            BluetoothTester.nextSyncTime = 0;
            return true;
        }
        return false;
    }

}
