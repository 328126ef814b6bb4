/*
 * Full-screen game canvas that forwards painting, key presses and releases, and pointer presses to
 * static Main handlers, and stores each new screen size in Main.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas2 extends GameCanvas
{
	public MainCanvas2()
	{
		// Passing false keeps key events delivered to keyPressed and keyReleased.
		super(false);
		setFullScreenMode(true);
	}

	public final Graphics getGraphics()
	{
		return super.getGraphics();
	}

    public final void paint(final Graphics g)
    {
    	Main.paintAll(g);
	}

	public final void keyPressed(final int keyCode)
	{
		Main.handleKey(keyCode);
	}

	public final void keyReleased(final int keyCode)
	{
		Main.releaseKey(keyCode);
	}

	public final void pointerPressed(final int x, final int y)
	{
		Main.handlePointer(x, y);
	}

	public final void sizeChanged(final int w, final int h)
	{
		Main.screenWidth = w;
		Main.screenHeight = h;
	}
}
