/*
 * Shows a full-screen message asking the user to turn Bluetooth on, and quits the MIDlet when FIRE
 * is pressed.
 */
import javax.microedition.lcdui.Graphics;

public final class BluetoothOffScreen extends Component {
    public final void drawAt(Graphics graphics, int scrollOffset) {
        int top = -scrollOffset;
        BitmapFont.selectFont(0);
        byte fontHeight = BitmapFont.height;
        int screenWidth = Main.screenWidth;
        Main.drawGradientBar(graphics, 0, 0xe21904);
        int textY = top + (Main.headerHeight + 3);
        BitmapFont.setColor(0xffffff);
        // The text is centred and wrapped to the screen width less one font height. The returned
        // height marks where the text ends.
        int wrappedHeight = BitmapFont.drawWrapped(graphics, "It appears that Bluetooth\u00ae is turned off. Press FIRE to close the game. Then turn on Bluetooth\u00ae and restart the game.", screenWidth / 2, textY, screenWidth - BitmapFont.height, Graphics.HCENTER | Graphics.TOP);
        Main.drawHeader(graphics, "Bluetooth\u00ae Off");
        // The content height counts the wrapped text, the soft-key bar height and one spare line.
        this.cursor = textY + wrappedHeight + Main.drawSoftKeys(graphics, "", "") + fontHeight - top;
    }

    public final boolean handleKey(int keyCode, int action) {
        boolean handled = false;
        // Action 5 is what NetUtil.mapKeyToAction returns for FIRE or the 5 key; any other key is
        // left unhandled.
        if (action == 5) {
            Main.instance.destroyApp(true);
            handled = true;
        }

        return handled;
    }
}
