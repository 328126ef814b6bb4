/*
 * Shows a live list of the Bluetooth devices held by BluetoothTester, with one row per device and
 * a status line of scan counts. Each row has an icon chosen from the device class. update
 * registers the screen as a listener, so onEvent repaints it while it is visible. In detailed
 * mode, hide also requests a repaint at most once a second, so the age column keeps counting.
 * drawAt walks the device queue on each paint and reads the tester's static flags and counters.
 * Pressing # flips between a compact list and one with ages, OBEX channels and addresses.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BlueScannerScreen extends Component implements Callback {
    /**
     * Toggled by #. drawAt and hide both read it, so a change shows on the next paint.
     */
    private boolean detailed = true;
    /**
     * Wall-clock time before which hide will not request another repaint; it starts at 0, so the
     * first call always repaints.
     */
    private long nextRefreshTime;

    public final void update() {
        BluetoothTester.addListener(this);
    }

    public final void hide() {
        if (detailed) {
            long currentTime = System.currentTimeMillis();
            if (this.nextRefreshTime < currentTime) {
                // Throttles repaints to one per 1000 ms. For example, calls at T, T+400 and T+1200
                // repaint only at T and T+1200.
                this.nextRefreshTime = currentTime + 1000L;
                Main.requestRepaint();
            }
        }

    }

    public final void drawAt(Graphics graphics, int scrollOffset) {
        int top = -scrollOffset;
        BitmapFont.selectFont(0);
        byte fontHeight = BitmapFont.height;
        int screenWidth = Main.screenWidth;
        Main.drawGradientBar(graphics, 0x050d37, 0x09dbe6);
        int textY = top + (Main.headerHeight + 3);
        int iconX = 2;
        long currentTime = System.currentTimeMillis();
        String statusText;
        if (detailed) {
            // In detailed mode the icon column moves right to leave room for a right-aligned age
            // of up to two characters and a separator line.
            iconX = 2 + (BitmapFont.measureWidth("xx") + 6);
            statusText = "Idle";
            // Only one state is shown: inquiry wins over name resolution, which wins over service
            // search.
            if (BluetoothTester.inquiring) {
                statusText = "Scan";
            } else if (BluetoothTester.resolving) {
                statusText = "Name";
            } else if (BluetoothTester.searching) {
                statusText = "OBEX";
            }

            BitmapFont.setColor(0xffffff);
            BitmapFont.drawString(graphics, "" + statusText + ", Found: " + BluetoothTester.discoveredCount + ", Scans: " + BluetoothTester.inquiryRound, 2, textY, 0);
            textY += fontHeight;
        }

        Object node = BluetoothTester.getDeviceQueue().getHead();
        BluetoothDeviceInfo deviceInfo;
        // node advances before its value is used, so the loop ends at the end of the list or at
        // the first node holding null.
        while (node != null && (deviceInfo = (BluetoothDeviceInfo)LinkedObjectList.getNodeValue(node)) != null) {
            node = LinkedObjectList.getNextNode(node);
            if ((statusText = deviceInfo.name) == null) {
                if (detailed) {
                    statusText = deviceInfo.address;
                } else {
                    statusText = "Unidentified";
                }
            }

            if (detailed) {
                graphics.setColor(0x808080);
                graphics.drawLine(iconX - 3, textY, iconX - 3, textY + fontHeight);
                String timeText;
                // Age in whole seconds since the device was last seen. Three or more digits, for
                // example 100 s, become xx so the column keeps its width.
                if ((timeText = "" + (currentTime - deviceInfo.lastSeenTime) / 1000L).length() > 2) {
                    timeText = "xx";
                }

                BitmapFont.setColor(0x808080);
                BitmapFont.drawString(graphics, timeText, iconX - 5, textY, Graphics.TOP | Graphics.RIGHT);
                if (deviceInfo.obexChannel >= 0) {
                    String channelText = " :" + deviceInfo.obexChannel;
                    // The channel is drawn at the right edge only when it cannot overlap the
                    // label.
                    if (iconX + BitmapFont.measureWidth(statusText) + BitmapFont.measureWidth(channelText) + 4 < screenWidth) {
                        BitmapFont.drawString(graphics, channelText, screenWidth - 4, textY, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            }

            boolean isCellular = deviceInfo.matchesDeviceClass(0x204);
            boolean isSmartphone = deviceInfo.matchesDeviceClass(0x20C);
            boolean isHandheld = deviceInfo.matchesDeviceClass(0x110) || deviceInfo.matchesDeviceClass(0x114) || deviceInfo.matchesDeviceClass(0x118);
            boolean isComputer = deviceInfo.matchesDeviceClass(0x10C) || deviceInfo.matchesDeviceClass(0x104) || deviceInfo.matchesDeviceClass(0x108);
            int iconIndex;
            // The class tests are checked in this order, so a device matching several of them gets
            // the first icon listed.
            if (isCellular) {
                iconIndex = Main.iconCellular;
            } else if (isSmartphone) {
                iconIndex = Main.iconSmartphone;
            } else if (isHandheld) {
                iconIndex = Main.iconHandheld;
            } else if (isComputer) {
                iconIndex = Main.iconComputer;
            } else {
                iconIndex = Main.iconOther;
            }

            int textColor = 0xffffff;
            // A device absent for two or more inquiry rounds, for example round 7 against
            // lastRound 5, uses the image just after its base icon in Main.images and is drawn
            // with black text.
            if (BluetoothTester.inquiryRound - deviceInfo.lastRound >= 2) {
                ++iconIndex;
                textColor = 0;
            }

            Image icon = Main.images[iconIndex];
            graphics.drawImage(icon, iconX, textY, Graphics.TOP | Graphics.LEFT);
            int textX = iconX + icon.getWidth() + 2;
            BitmapFont.setColor(textColor);
            // In detailed mode a busy device's label is drawn over a filled box in the row's text
            // colour.
            if (detailed && deviceInfo.busy) {
                int nameWidth = BitmapFont.measureWidth(statusText);
                graphics.setColor(textColor);
                graphics.fillRect(textX - 1, textY, nameWidth + 2, fontHeight);
                BitmapFont.setColor(0);
            }

            BitmapFont.drawString(graphics, statusText, textX, textY, Graphics.TOP | Graphics.LEFT);
            textY += fontHeight;
        }

        // Records the drawn content height, measured from top, plus two spare font lines.
        this.cursor = textY + fontHeight - top + fontHeight;
        // The header and exit keys are drawn after the list, so rows scrolled under them are
        // covered.
        Main.drawHeader(graphics, "(1) BlueScanner");
        Main.drawExitKeys(graphics);
    }

    /**
     * Consumes only #. Every other key returns false so the caller can handle it.
     */
    public final boolean handleKey(int keyCode, int action) {
        if (keyCode == Canvas.KEY_POUND) {
            this.detailed = !this.detailed;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any tester event triggers a repaint, but only while the screen is visible.
     */
    public final void onEvent(Object source, int eventType, int eventData) {
        if (this.visible) {
            Main.requestRepaint();
        }

    }
}
