/*
 * Draws a saving notice with a grid in the lower part of the screen and a wrapped message that
 * ends at mid-screen.
 */
import javax.microedition.lcdui.Graphics;

public final class SavingScreen extends Component {
    public final void draw(Graphics g) {
        // Runs once: after headerHeight is zeroed the guard fails, so dropping the gradient and
        // rotating the points happen only on the first draw.
        if (Main.headerHeight != 0) {
            Main.gradientImage = null;
            Main.headerHeight = 0;
            LevelStats.rotatePoints(0x2a00);
        }

        BitmapFont.selectFont(0);
        int lineHeight = BitmapFont.height;

        Main.drawGradientBar(g, 0x505050, 0xC0C0C0);

        g.setColor(0xC0C0C0);
        g.fillRect(0, Main.screenHeight-lineHeight, Main.screenWidth, lineHeight);  // footer

        int cx = Main.screenWidth / 2;
        int cy = Main.screenHeight * 3 / 4;

        // The grid is drawn around the point at half width and three-quarters height, and the
        // translate is undone afterwards.
        g.translate(cx, cy);
        g.setColor(0x505050);
        LevelStats.drawGrid(g);
        g.translate(-cx, -cy);

        int textY = Main.screenHeight / 2;

        int textX = Main.screenWidth / 2;

        BitmapFont.setColor(0xffffff);
        String msg = "Saving your progress, please wait..";

        // Measure only, so the text ends at the middle of the screen
        int descHeight = BitmapFont.drawWrapped(null, msg, textX, textY,
                                                Main.screenWidth - BitmapFont.height,
                                                Graphics.TOP | Graphics.LEFT);
        // For example, height 208 and message height 26 give textY 104 - 26 = 78, so the text
        // spans 78 to 104.
        textY -= descHeight;
        BitmapFont.drawWrapped(g, msg, textX, textY, Main.screenWidth - BitmapFont.height,
                               Graphics.HCENTER | Graphics.TOP);
    }
}
