// Stand-in for a phone whose display blends drawRGB with its alpha, as MIDP 2.0 says: MicroEmulator 2.0.4
// copies such pixels into its screen as they are, alpha and all, so BlueScanner's bitmap font shows as
// blocks. This is MicroEmulator's default device with a display that draws drawRGB's pixels through the
// screen's Graphics2D (its translation, clip and alpha); the start command hands it to MicroEmulator with
// --device standin.AlphaDevice.
package standin;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class AlphaDevice extends J2SEDevice {
    private DeviceDisplay display;

    public void init(EmulatorContext context) {
        display = new AlphaDisplay(context);
        super.init(context);
    }

    public DeviceDisplay getDeviceDisplay() {
        return display;
    }

    private static final class AlphaDisplay extends J2SEDeviceDisplay {
        AlphaDisplay(EmulatorContext context) {
            super(context);
        }

        public void paintDisplayable(Graphics g, int x, int y, int width, int height) {
            MIDletAccess midlet = MIDletBridge.getMIDletAccess();
            DisplayAccess access = midlet == null ? null : midlet.getDisplayAccess();

            if (access == null || access.getCurrent() == null) {
                return;
            }

            Graphics2D screen = (Graphics2D) g.create();
            Rectangle full = getDisplayRectangle();

            // what is not a canvas as large as the display goes in the display's paintable area
            if (!(access.getCurrent() instanceof Canvas) || ((Canvas) access.getCurrent()).getWidth() != full.width
                    || ((Canvas) access.getCurrent()).getHeight() != full.height) {
                screen.translate(getDisplayPaintable().x, getDisplayPaintable().y);
            }

            screen.setClip(x, y, width, height);
            access.paint(new J2SEDisplayGraphics(screen, getDisplayImage()) {
                public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
                    BufferedImage pixels = new BufferedImage(width, height, processAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                    pixels.setRGB(0, 0, width, height, rgb, offset, scanlength);
                    getGraphics().drawImage(pixels, x, y, null);
                }
            });
            screen.dispose();
        }
    }
}
