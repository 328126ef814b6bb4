/*
 * Measures display properties of a MIDP device and writes them as one result record. runTest runs
 * three phases in order: screen and form sizes, alpha levels and default font codes; then colour
 * depth on an off-screen image; then alpha blending on another image. writeResult writes a type
 * tag and the collected fields in a fixed order, with zeros or false in the slots this class does
 * not measure. It must follow runTest to carry measured values.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsInfo extends StreamWriter
{
	private int normalWidth, normalHeight, fullWidth, fullHeight;
	private int alphaLevels;
	private int formWidth, formHeight;
	private byte largeFontStyle;
	private byte smallFontStyle;
	private int colorDepthCode, colorCount, alphaLevelCount, alphaValueCount;

	private void measureColors(Graphics g)
	{
		try
		{
			// Counts, per channel, how many of the 256 intensities getDisplayColor returns
			// unchanged; on any exception the fields keep their previous values.
			int levelsR = 0, levelsG = 0, levelsB = 0;
			for(int i = 0; i < 256; i++)
			{
				if(g.getDisplayColor((i << 16)) == (i << 16)) levelsR++;
				if(g.getDisplayColor((i << 8)) == (i << 8)) levelsG++;
				if(g.getDisplayColor((i)) == (i)) levelsB++;
			}

			// Encodes bits per channel as three decimal digits. For example, 32, 64 and 32 levels
			// give binary lengths 5, 6 and 5 for 31, 63 and 31, so the code is 565 and colorCount
			// is 65536.
			colorDepthCode = Integer.toBinaryString(levelsR-1).length()*100
					+ Integer.toBinaryString(levelsG-1).length()*10
					+ Integer.toBinaryString(levelsB-1).length();

			colorCount = levelsR*levelsG*levelsB;
		}
		catch(Throwable e)
		{
		}
	}

	public final void runTest()
	{
		for(int initState = 0; initState < 3; initState++)
		{
			switch(initState)
			{
				case 0:
					Canvas canvas;
					final Form w = new
					Form("Please Wait");
					this.formWidth = w.getWidth();
					this.formHeight = w.getHeight();
				
					Main.display.setCurrent(canvas = new MainCanvas2());
					canvas.setFullScreenMode(false);
					// The pause lets the canvas apply the mode change before its size is read.
					sleep(500);
					normalWidth = canvas.getWidth();
					normalHeight = canvas.getHeight();
	
					canvas.setFullScreenMode(true);
					sleep(500);
					fullWidth = canvas.getWidth();
					fullHeight = canvas.getHeight();
					alphaLevels = Main.display.numAlphaLevels();

					{ // input text font
						final Font f = Font.getFont(Font.FONT_INPUT_TEXT);
						// The face, style and size constants of MIDP fonts use separate bits, so
						// the OR keeps all three and still fits in a byte.
						this.largeFontStyle =
								(byte)(f.getFace() | f.getStyle() | f.getSize());
					}
					{ // static text font
						final Font f = Font.getFont(Font.FONT_STATIC_TEXT);
						this.smallFontStyle =
								(byte)(f.getFace() | f.getStyle() | f.getSize());
					}
					break;
				
				case 1:
					final Image colorImg = Image.createImage(4, 4);
					measureColors(colorImg.getGraphics());
					break;
			
				default:
					measureAlpha();
					break;
			}
		}
	}

    private void measureAlpha()
    {
		try
		{
			final int[] alpha = new int[256];
			int prevCol = -1, x;

    		// Builds 256 pure red pixels whose alpha rises from 0 to 255.
    		for(x = 0; x < 256; x++) alpha[x] = (x << 24) + 0xff0000;

			final Image img = Image.createImage(16, 16);
			Graphics g = img.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 16, 16);
			// Drawing them over black on a mutable, opaque image and reading the pixels back turns
			// each alpha into a displayed colour.
			g.drawRGB(alpha, 0, 16, 0, 0, 16, 16, true);
			img.getRGB(alpha, 0, 16, 0, 0, 16, 16);
			int count = 0;
			// Counts changes between neighbouring pixels; since alpha only rises, this is the
			// number of distinguishable blend results, for example 16 if the colour changes only
			// every sixteen steps.
			for(x = 0; x < 256; x++)
			{
				final int col = alpha[x];
				if(col != prevCol) count++;
				prevCol = col;
			}

			this.alphaLevelCount = Main.display.numAlphaLevels();
			this.alphaValueCount = count;
		}
		catch(Throwable t) { }
    }

    public final void writeResult(final DataOutputStream dst)
            throws IOException
    {
		// The tag and the order below form the record layout a reader must follow; the constant
		// zeros and falses keep their slots in it.
		dst.writeUTF("com.j2metest.testresult.mini.MIDP20Graphics");

		dst.writeInt(normalWidth);
		dst.writeInt(normalHeight);
		dst.writeInt(this.fullWidth);
		dst.writeInt(this.fullHeight);

		dst.writeInt(0);
		dst.writeInt(0);
		dst.writeInt(0);
		dst.writeInt(0);
		dst.writeInt(0);

		dst.writeInt(alphaLevels); // Transparency

		dst.writeBoolean(false);
		dst.writeBoolean(false);
		dst.writeBoolean(false);
		dst.writeBoolean(false);

		dst.writeInt(this.formWidth);
		dst.writeInt(this.formHeight);

		dst.writeByte(this.largeFontStyle);
		dst.writeByte(this.smallFontStyle);

		dst.writeInt(this.colorDepthCode);
		dst.writeInt(this.colorCount);
		dst.writeInt(this.alphaLevelCount);
		dst.writeInt(this.alphaValueCount);

		dst.writeBoolean(false);

		// Not measured
		dst.writeInt(0);
		dst.writeInt(0);
		dst.writeInt(0);
		dst.writeInt(0);
		dst.writeInt(0);
		dst.writeInt(0);
		dst.writeInt(0);
	}
}
