import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {
	public final void paint(Graphics graphics) {
		Main.paintAll(graphics);
	}

	public final void keyPressed(int keyCode) {
		Main.handleKey(keyCode);
	}

	public final void keyReleased(int keyCode) {
		Main.releaseKey(keyCode);
	}
}
