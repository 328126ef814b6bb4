/*
 * Full-screen message telling the user that data connections are required. drawAt scrolls the
 * content by screenY and stores the laid-out height in cursor; handleKey ends the application on
 * action code 5.
 */
import javax.microedition.lcdui.Graphics;

public final class NetworkErrorScreen extends Component
{
	public final void drawAt(Graphics g, int screenY)
	{
		// Negating screenY shifts all content upward as the scroll offset grows.
		final int top = -screenY;

		int y = top;

		BitmapFont.selectFont(0);
		final byte fontHeight = BitmapFont.height;
		final int width = Main.screenWidth;

		Main.drawGradientBar(g, 0, 0xe21904);

		y += Main.headerHeight+3;
		BitmapFont.setColor(0xffffff);

		y+= BitmapFont.drawWrapped(g,
				"You must allow data connections to use this game. At " +
				"regular intervals the game will send your statistics to " +
				"a global server to create player rankings. The game is " +
				"also sending info helping us to optimize the game for " +
				"your phone. Press FIRE to close the game. Then restart " +
				"the game and allow the connection next time.",
				width/2, y, width - fontHeight,
				Graphics.HCENTER | Graphics.TOP);

		Main.drawHeader(g, "Network Error");

		y += Main.drawSoftKeys(g, "" , "");

		// The height is measured from the top, with one line of margin, so it does not depend on
		// the scroll offset.
		this.cursor = (y + fontHeight) - top;
	}

	public final boolean handleKey(int keyCode, int action)
	{
		boolean result = false;

		if(action == 5)
		{
			Main.instance.destroyApp(true);
			result = true;
		}

		return result;
	}
}
