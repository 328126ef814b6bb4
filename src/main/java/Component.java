import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Component {
	public int delay;
	public int position;
	public boolean visible;
	public int cursor;

	public Component() {
		this.delay = 2500;
		this.position = 0;
	}

	public void update() {
	}

	public void show() {
	}

	public void hide() {
	}

	public void draw(Graphics graphics) {
		this.drawAt(graphics, 0);
	}

	public void drawAt(Graphics graphics, int i) {
		this.draw(graphics);
	}

	public boolean handleKey(int keyCode, int action) {
		return false;
	}

	public void save(DataOutputStream stream) throws IOException {
	}

	public void load(DataInputStream stream) throws IOException {
	}
}
