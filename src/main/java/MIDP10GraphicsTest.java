/*
 * Probes the device's display, fonts and image decoding, and stores each result in fields that
 * writeResult then writes out after a type tag. runTest runs three steps in order: it shows a
 * canvas and reads its size and capability flags, measures every combination of font face, style
 * and size, then decodes a sequence of length-prefixed images from a resource and counts alpha
 * runs in each. writeResult reads only fields that runTest fills, and its write order is the
 * result format.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class MIDP10GraphicsTest extends StreamWriter {

    private static int[] styleValues = {Font.STYLE_PLAIN, Font.STYLE_BOLD, Font.STYLE_ITALIC,
                                       Font.STYLE_UNDERLINED, Font.STYLE_BOLD | Font.STYLE_ITALIC,
                                       Font.STYLE_BOLD | Font.STYLE_UNDERLINED,
                                       Font.STYLE_BOLD | Font.STYLE_ITALIC | Font.STYLE_UNDERLINED,
                                       Font.STYLE_ITALIC | Font.STYLE_UNDERLINED, };

    private static int[] sizeValues = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

    private static int[] faceValues = {Font.FACE_MONOSPACE, Font.FACE_SYSTEM, Font.FACE_PROPORTIONAL};

    /**
     * 8 styles times 3 sizes times 3 faces gives 72 entries in each font array.
     */
    private static int fontCount = styleValues.length * sizeValues.length * faceValues.length;

    /**
     * Only the count and order of these names are used: the image for index i is the i-th record
     * of the resource stream, and the last entry is the one checked for imagesMissing.
     */
    private static String[] resourceNames = {
            "bmp_rgb.bmp",
            "gif89a_indexed.gif",
            "jpeg.jpg",
            "png_alpha_indexed.png",
            "png_indexed.png",
            "png_rgb32.png",
            "crc_error.png",
    };

    private int clipWidth, clipHeight;
    private boolean colorDisplay;
    private int colorCount;
    private boolean doubleBuffered;
    private boolean canvasShown;
    private boolean pointerEvents;
    private boolean pointerMotionEvents;
    private boolean repeatEvents;
    private int showDelayMillis;

    private byte[] fontStyles;
    private byte[] fontBaselines;
    private byte[] fontHeights;
    private short[] fontWidths;

    private String defaultFontClass;
    private byte defaultFontDescriptor;
    private boolean charWidthMismatch;

    private boolean[] imageLoaded = new boolean[resourceNames.length];
    private int[] imageColorCounts = new int[resourceNames.length];

    private boolean imagesMissing = false;


    public final void runTest() {
        // The outer loop always ends after one turn, and the inner loop raises step to 0, 1 and 2,
        // so case 0, case 1 and the default case each run once in that order.
        for (;;) {
			int step = -1;
			for (int pass=0; pass<3; pass++) {
				step++;

				switch (step) {

				case 0: {
        			Canvas canvas = new MainCanvas();

        			long startTime = System.currentTimeMillis();
        			Main.display.setCurrent(canvas);

        			// Measure how long time it takes for canvas to be shown..
        			do {
						// Busy-polls isShown for up to about five seconds; if the canvas never
						// shows, canvasShown stays false and showDelayMillis ends just over 5000.
						if (canvas.isShown()) {
                            canvasShown = true;
                            break;
						}
					} while (startTime + 5000 >= System.currentTimeMillis());

        			showDelayMillis = (int)(System.currentTimeMillis() - startTime);

        			clipWidth = canvas.getWidth();
        			clipHeight = canvas.getHeight();

        			colorDisplay = Main.display.isColor();
        			colorCount = Main.display.numColors();

        			pointerEvents = canvas.hasPointerEvents();
        			pointerMotionEvents = canvas.hasPointerMotionEvents();
        			repeatEvents = canvas.hasRepeatEvents();
        			doubleBuffered = canvas.isDoubleBuffered();

					break;
				}

				case 1: {
        			// Test fonts
        			fontStyles = new byte[fontCount];
        			fontBaselines = new byte[fontCount];
        			fontHeights = new byte[fontCount];
        			fontWidths = new short[fontCount];

        			int idx=0;
        			// Indices run downward while idx runs upward, so entry 0 is the last style,
        			// size and face: italic-underlined, large, proportional.
        			for (int i=styleValues.length; --i>=0;) {
						for (int j=sizeValues.length; --j>=0;) {
							for (int k=faceValues.length; --k>=0;) {
        		                int face = faceValues[k];
        		                int style = styleValues[i];
        		                int size = sizeValues[j];

        		                Font f = Font.getFont(face, style, size);
        		                // MIDP face, style and size constants use separate bits, so one OR
        		                // keeps all three; entry 0 packs proportional 64 | italic 2 |
        		                // underlined 4 | large 16 = 86, which fits in a byte.
        		                fontStyles[idx] = (byte)(face|style|size);
        		                fontBaselines[idx] = (byte)f.getBaselinePosition();
        		                fontHeights[idx] = (byte)f.getHeight();
        		                fontWidths[idx] = (short)f.stringWidth("http://fonttest.example");
        		                idx++;
        		            }
        			    }
        			}
        			Font defaultFont = Font.getDefaultFont();
        			defaultFontClass = defaultFont.getClass().getName();
        			defaultFontDescriptor = (byte)(defaultFont.getFace() | defaultFont.getStyle() | defaultFont.getSize());

        			// Check whether the single character width adds up to the string width
        			charWidthMismatch = defaultFont.charWidth('Z') * 4 != defaultFont.stringWidth("ZZZZ");
					break;
				}

				default: {
        			// Test images
        			Image.createImage(16, 16);
        			DataInputStream imageStream;

        			imageStream = new DataInputStream(Main.instance.getClass().getResourceAsStream("/8"));

        			// Each record is an int length followed by that many bytes; a length above
        			// 2048 makes readFully throw, which the inner catch turns into a failed load
        			// for that index.
        			byte[] imageBuffer = new byte[2048];
        			for (int i=0; i < resourceNames.length; i++) {
						try {
        					Image image = null;

        			try {
        				int len = imageStream.readInt();
        				imageStream.readFully(imageBuffer, 0, len);
        				image = Image.createImage(imageBuffer, 0, len);
        			}
        			catch (Throwable thx) {
        				// Image failed to load!
        			}

        			if (image != null) {
        				int noColors = 0;
        				// Count the changes of the alpha value across the pixels
        				try {
        					final int w = image.getWidth();
        					final int h = image.getHeight();

        					int[] imagePixels = new int[w*h];
        					image.getRGB(imagePixels, 0, w, 0, 0, w, h);

        					int currentColor = 0;
        					boolean started = false;

        					for (int j=0; j < imagePixels.length; j++) {
        						// Counts runs of equal alpha in row-major order, not distinct
        						// colours; alphas FF, FF, 00, FF give 3.
        						int colorValue = (imagePixels[j] & 0xff000000);
        						if (!started || currentColor != colorValue) {
        							noColors++;
        							currentColor = colorValue;
        							started = true;
        						}
        					}
        					imageColorCounts[i] = noColors;
        				}
        				catch (Throwable thx) {
        				}

        				// Set even when reading the pixels threw, in which case that image's count
        				// stays 0.
        				imageLoaded[i] = true;
        			}
        			}
        			catch (Throwable thx) {
        			}

        			// Requests garbage collection after each image so its pixels can be reclaimed
        			// before the next record is decoded.
        			System.gc();
        			}

        			try {
        				imageStream.close();
        			}
        			catch (Throwable thx) {
        			}

        			// The last image has a CRC error and should fail to load.
        			imagesMissing = !imageLoaded[resourceNames.length-1];

					break;
				}

				}
			}
			if (true) break;
		}
    }


    /**
     * The write order here is the result format; a reader must consume the fields in the same
     * sequence.
     */
    public final void writeResult(DataOutputStream d) throws IOException {
        d.writeUTF("com.j2metest.testresult.mini.MIDP10Graphics");
        d.writeInt(clipWidth);
        d.writeInt(clipHeight);

        d.writeBoolean(colorDisplay);
        d.writeInt(colorCount);

        d.writeBoolean(pointerEvents);
        d.writeBoolean(pointerMotionEvents);
        d.writeBoolean(repeatEvents);

        d.writeBoolean(doubleBuffered);

        // Two constant false flags keep their slots in the format.
        d.writeBoolean(false);

        d.writeBoolean(false);

        d.writeBoolean(canvasShown);
        d.writeInt(showDelayMillis);

        writeBytes(d, fontStyles);
        writeBytes(d, fontBaselines);
        writeBytes(d, fontHeights);
        writeShorts(d, fontWidths);

        writeString(d, defaultFontClass);
        d.writeByte(defaultFontDescriptor);
        d.writeBoolean(charWidthMismatch);

        writeBooleans(d, imageLoaded);
        writeInts(d, imageColorCounts);

        d.writeBoolean(imagesMissing);
    }
}
