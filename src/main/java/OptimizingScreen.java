/*
 * Draws a fixed notice screen with a grey gradient, a footer strip and a wrapped message, and
 * consumes every key by returning true from handleKey.
 */
import javax.microedition.lcdui.Graphics;

public final class OptimizingScreen extends Component {
    public final void draw(Graphics g) {
        BitmapFont.selectFont(0);
        int lineHeight = BitmapFont.height;

        Main.drawGradientBar(g, 0x505050, 0xC0C0C0);

        g.setColor(0xC0C0C0);
        g.fillRect(0, Main.screenHeight-lineHeight, Main.screenWidth, lineHeight);  // footer

        int textY = Main.headerHeight + 3;

        int textX = Main.screenWidth / 2;

        BitmapFont.setColor(0xffffff);
        BitmapFont.drawWrapped(g,
                               "Optimizing game. Please be patient, BlueScanner will start in a moment. " +
                               "Optimization data will be reported to server to better support your phone in the future.",
                               textX, textY, Main.screenWidth - BitmapFont.height,
                               Graphics.HCENTER | Graphics.TOP);

        Main.drawHeader(g, "Optimizing");
        // Resets the clip to the full screen so the soft-key area is drawn regardless of any clip
        // left by the earlier drawing calls.
        g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
        Main.drawSoftKeys(g, null, null);
    }

    public final boolean handleKey(int keyCode, int action) {
        // Reports every key as handled.
        return true;
    }
}
