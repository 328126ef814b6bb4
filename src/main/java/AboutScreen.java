/*
 * Draws a scrolling credits page: each listed line is drawn centred under the header, shifted up
 * by the scroll position, and the total content height is left in cursor; update, show and hide do
 * nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends Component {
    /**
     * A null entry draws nothing and only adds half a line of space.
     */
    private static String[] credits = {
        "BlueScanner is developed by Example Studio",
        null,
        "Code:",
        "Alex Example",
        "Sam Sample",
        null,
        "Quality assurance:",
        "Jamie Doe",
    };

    public final void update() {
    }

    public final void show() {
    }

    public final void hide() {
    }

    public final void drawAt(Graphics g, int pos) {
        BitmapFont.selectFont(0);
        int lineHeight = BitmapFont.height;
        Main.drawGradientBar(g, 0x3d0f07, 0xe4be09);

        // Only the credits are offset by pos; the offset is undone before the header and exit
        // keys, so those stay fixed.
        g.translate(0, -pos);

        int center = Main.screenWidth / 2;
        int y = Main.headerHeight + (lineHeight / 2);
        for (int i=0; i < credits.length; i++) {
            if (credits[i] != null) {
                int descHeight = BitmapFont.drawWrapped(g, credits[i], center, y,
                                                        Main.screenWidth - BitmapFont.height, Graphics.HCENTER | Graphics.TOP);
                y += descHeight;
            }
            else {
                y += lineHeight / 2;
            }
        }

        // Adds one and a half lines below the last entry, so cursor holds the content height plus
        // that margin.
        y += (lineHeight * 3) / 2;

        cursor = y;

        g.translate(0, pos);
        Main.drawHeader(g, "(4) About");
        Main.drawExitKeys(g);
    }
}
