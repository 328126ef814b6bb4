/*
 * Drives a three-screen flow for passing the application on: a choice between SMS and Bluetooth, a
 * phone-number entry that sends one SMS, and a nearby-device list that sends the application's JAR
 * file. Key presses in handleKey only change state fields; the actual work happens in hide, which
 * rescans devices every five seconds and carries out any requested download, Bluetooth send or SMS
 * send, while drawAt renders whatever the state fields say. onEvent receives send and download
 * progress and moves sendState on. Counters and the stored JAR's version persist through save and
 * load.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SendToFriendScreen extends Component implements Callback {
    /**
     * Cached JAR bytes; read from the record store, dropped when the MIDlet-Version differs from
     * lastVersion, and downloaded again when absent.
     */
    private static byte[] jarData;

    /**
     * Set by onEvent's download length and byte-count events and drawn as the progress bar while
     * sendState is 2; a downloadTotal of 0 leaves the KiB figure off the label.
     */
    private static int downloadedBytes;
    private static int downloadTotal;

    /**
     * SMS flow: 0 editing, 1 requested, 2 sending, 3 sent, 4 failed.
     */
    private static byte smsState;

    private static String phoneNumber = "";

    /**
     * Bluetooth flow: 0 choosing, 1 requested, 2 downloading, 3 download failed, 4 out of memory,
     * 5 sending, 6 sent, 7 failed, 8 rejected, 9 out of memory or busy.
     */
    private static byte sendState;
    private static BluetoothDeviceInfo recipient;
    /**
     * Bytes sent so far from the progress event; 0 shows "Connecting..".
     */
    private static int sendProgress;

    private static int selectedIndex;
    private static Vector nearbyDevices;

    /**
     * 0 method choice, 1 phone-number entry, 2 device list and send status.
     */
    private static byte screenState;

    /**
     * Selected method on the choice screen; false means Bluetooth.
     */
    private static boolean smsChosen;

    public static int smsSentCount = 0;
    public static int sentCount = 0;

    /**
     * MIDlet-Version of the stored JAR; it starts empty, so unless load restores a matching
     * version the stored JAR is discarded and fetched again.
     */
    private static String lastVersion = "";

    /**
     * Phone numbers and devices already credited with XP; save does not write it, so it starts
     * empty with the class.
     */
    private static Vector sentRecipients = new Vector();

    /**
     * Earliest time of the next device-list refresh; 0 forces a refresh on the next hide call.
     */
    private long nextScanTime = 0;

    /**
     * Resets every flow to its start and registers this screen for Bluetooth events.
     */
    public final void update() {
        nextScanTime = 0;
        selectedIndex = 0;
        sendState = 0;
        smsState = 0;
        BluetoothTester.addListener(this);
        screenState = 0;
    }

    public final void show() {
        // Clearing the list makes the next refresh rebuild it from scratch; until then the device
        // list draws nothing.
        nearbyDevices = null;
    }

    public final void hide() {
        // Update list of nearby devices
        long now = System.currentTimeMillis();
        // Refreshes at most every five seconds, adding named devices seen within the last 30
        // seconds; devices already listed stay even after they go stale, until show clears the
        // list.
        if (nextScanTime < now) {
            nextScanTime = now+5000;
            if (nearbyDevices == null) {
                nearbyDevices = new Vector();
            }
            LinkedObjectList list = BluetoothTester.getDeviceQueue();
            Object node = list.getHead();
            long removeWhenSeenAfter = System.currentTimeMillis() - 30000;
            while (node != null) {
                Object deviceObj = LinkedObjectList.getNodeValue(node);
                // A node with no value ends the walk.
                if (deviceObj == null) {
                    break;
                }
                // Advances before the checks so the continue below cannot revisit the same node.
                node = LinkedObjectList.getNextNode(node);
                BluetoothDeviceInfo device = (BluetoothDeviceInfo)deviceObj;
                if (device.name == null || device.lastSeenTime < removeWhenSeenAfter) {
                    continue;
                }
                if (!nearbyDevices.contains(device)) {
                    nearbyDevices.addElement(device);
                }
            }
        }

        // A send was requested by FIRE on the device list or by Retry.
        if (sendState == 1) {
            String version = Main.instance.getAppProperty("MIDlet-Version");

            // The stored copy is read first, but the version check below discards it whenever
            // lastVersion differs from the running MIDlet-Version.
            if (jarData == null) {
                jarData = NetUtil.readRecord("S2FJARFILE");
            }

            if (!version.equals(lastVersion)) {
                jarData = null;
            }

            if (jarData == null) {
                // Download the .Jar!
                sendState = 2;
                Main.requestRepaint();

                String url = "http://files.example/hunter/BlueScanner.jar";
                DataChunk chunk = NetUtil.httpRequest(url, "GET", null, 0, 0, this);
                // Only an HTTP 200 with a body is kept; tag -1 is treated as out of memory and any
                // other result as failure, each ending this call without starting the send.
                if (chunk != null && chunk.tag == 200 && chunk.payload != null) {
                    jarData = chunk.payload;
                    lastVersion = Main.instance.getAppProperty("MIDlet-Version");
                    // Records the version so later calls keep this copy rather than fetching it
                    // again.
                    Main.saveState(false);
                }
                else if (chunk != null && chunk.tag == -1) {
                    // OOM
                    sendState = 4;
                    Main.requestRepaint();
                    return;
                }
                else {
                    // Download failed
                    sendState = 3;
                    Main.requestRepaint();
                    return;
                }

                if (jarData != null) {
                    NetUtil.writeRecord("S2FJARFILE", jarData);
                }
            }

            // Send the .Jar!
            sendState = 5;
            // Progress 0 shows "Connecting.." until the first progress event; the outcome arrives
            // in onEvent as state 6, 7, 8 or 9.
            sendProgress = 0;
            BluetoothTester.queueSend(recipient, "BlueScanner.jar", "application/java-archive", jarData);
            Main.requestRepaint();
        }

        // Moves to sending and repaints before calling the sender, then to 3 or 4 from its result.
        if (smsState == 1) {
            smsState = 2;
            Main.requestRepaint();

            String messageText = "A friend want you to have BlueScanner. " +
                                 "Download your copy at:\nhttp://download.example/bluescan";

            boolean ok = SmsSender.sendSms(messageText, phoneNumber, -1);

            if (ok) {
                // Send SMS OK
                smsState = 3;
                smsSentCount++;

                // XP is granted once per distinct number; repeat sends only raise smsSentCount.
                if (!sentRecipients.contains(phoneNumber)) {
                    sentRecipients.addElement(phoneNumber);
                    LevelStats.addXp(32768000);
                }
            }
            else {
                // Send SMS failed
                smsState = 4;
            }
            Main.requestRepaint();

        }
    }

    public final void drawAt(Graphics g, int pos) {
        BitmapFont.selectFont(0);
        int lineHeight = BitmapFont.height;
        int w = Main.screenWidth;
        int h = Main.screenHeight;

        Main.drawGradientBar(g, 0, 0xe21904);

        // y starts at -pos so the content scrolls; pos is added back when cursor is set.
        int y = -pos;
        y += 3 + Main.headerHeight;

        BitmapFont.setColor(0xffffff);

        switch (screenState) {
            case 0: {
                y += BitmapFont.drawWrapped(g, "Send BlueScanner to a friend using SMS or Bluetooth\u00ae. " +
                                               "Cost for sending SMS is like a regular SMS. First time " +
                                               "sending via Bluetooth\u00ae you will download the game file " +
                                               "to send to your phone which might cost you money. " +
                                               "It is also possible to download directly at http://download.example/bluescan",
                                            w / 2, y, w - lineHeight, Graphics.HCENTER | Graphics.TOP);
                y += lineHeight*2;

                String smsLabel = "SMS";
                String bluetoothLabel = "Bluetooth\u00ae";
                // The chosen method is wrapped in the » « markers.
                if (smsChosen) {
                    smsLabel = "\u00bb" + smsLabel + "\u00ab";
                }
                else {
                    bluetoothLabel = "\u00bb" + bluetoothLabel + "\u00ab";
                }

                // Widths of the unmarked labels
                int smsWidth = BitmapFont.measureWidth("SMS");
                int btWidth = BitmapFont.measureWidth("Bluetooth\u00ae");

                // Splits the leftover width into three equal gaps around the two labels; for
                // example w 176 with widths 20 and 56 gives gaps of 33, SMS centred at 43 and
                // Bluetooth at 115. Widths come from the unmarked labels, so the centres stay put
                // when the markers switch.
                int itemWidth = (w - smsWidth - btWidth) / 3;

                BitmapFont.drawString(g, smsLabel, itemWidth+smsWidth/2, y, Graphics.HCENTER | Graphics.TOP);
                BitmapFont.drawString(g, bluetoothLabel, (w-btWidth/2)-itemWidth, y, Graphics.HCENTER | Graphics.TOP);

                y += lineHeight;
                break;
            }
            case 1: {
                y += BitmapFont.drawWrapped(g, "Enter phone number of your friend. Use LEFT as backspace. " +
                                               "Then press FIRE to send the SMS.", w / 2, y, w - lineHeight, Graphics.HCENTER | Graphics.TOP);
                y += lineHeight*2;

                String number;
                // Replaces the number line with the SMS status once sending starts.
                if (smsState == 2) {
                    number = "Sending";
                }
                else if (smsState == 3) {
                    number = "Send OK";
                }
                else if (smsState == 4) {
                    number = "Sending Failed";
                }
                else {
                    number = "Number: " + phoneNumber;
                }

                BitmapFont.drawString(g, number, w / 2, y, Graphics.HCENTER | Graphics.TOP);
                y += lineHeight;
                break;
            }
            case 2: {
                switch (sendState) {
                    case 0:
                    case 1: {
                        y += BitmapFont.drawWrapped(g, "Select your friend from the list of " +
                                                       "nearby devices below.", w / 2, y, w - lineHeight, Graphics.HCENTER | Graphics.TOP);
                        y += lineHeight*2;

                        if (nearbyDevices != null) {
                            for (int i=0; i < nearbyDevices.size(); i++) {
                                BluetoothDeviceInfo f = (BluetoothDeviceInfo)nearbyDevices.elementAt(i);
                                String text = f.name;
                                if (i == selectedIndex) {
                                    text = "\u00bb" + f.name + "\u00ab";

                                    // If the selected row would reach the bottom two lines, scroll
                                    // down one line and redraw instead of finishing this frame;
                                    // for example h 208 and line height 13 trigger once y exceeds
                                    // 169.
                                    if (y + lineHeight > h - lineHeight*2) {
                                        // Same units as the up-key scroll in handleKey: the line
                                        // height shifted left by 16 bits.
                                        position += lineHeight << 16;
                                        Main.requestRepaint();
                                        return;
                                    }
                                }
                                BitmapFont.drawString(g, text, w / 2, y, Graphics.HCENTER | Graphics.TOP);
                                y += lineHeight;
                            }
                        }
                        break;
                    }
                    case 2: {
                        String msg = "Downloading";

                        if (downloadTotal > 0) {
                            msg += " (" + (downloadTotal/1024) + " KiB)";
                        }
                        BitmapFont.drawString(g, msg, w / 2, y, Graphics.HCENTER | Graphics.TOP);

                        y += lineHeight+3;

                        Main.drawProgressFill(g, downloadedBytes, downloadTotal, 2, y, w-4, lineHeight+4, 0x050d37, 0x09dbe6);
                        break;
                    }
                    case 3: {
                        y += BitmapFont.drawString(g, "Download Failed", w / 2, y, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    case 4: {
                        y += BitmapFont.drawWrapped(g, "Download failed. Not enough free memory on phone.",
                                                    w / 2, y, w-lineHeight, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    case 5: {
                        if (sendProgress > 0) {
                            String msg = "Sending (" + (jarData.length/1024) + " KiB)";
                            BitmapFont.drawString(g, msg, w / 2, y, Graphics.HCENTER | Graphics.TOP);

                            y += lineHeight+3;

                            Main.drawProgressFill(g, sendProgress, jarData.length, 2, y, w-4, lineHeight+4, 0x050d37, 0x09dbe6);
                        }
                        else {
                            BitmapFont.drawString(g, "Connecting..", w / 2, y, Graphics.HCENTER | Graphics.TOP);
                        }
                        break;
                    }
                    case 6: {
                        BitmapFont.drawString(g, "Sending OK", w / 2, y, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    case 7: {
                        BitmapFont.drawString(g, "Sending Failed", w / 2, y, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    case 8: {
                        y += BitmapFont.drawWrapped(g, "Sending failed. Your recruit did not accept the challenge.",
                                                    w / 2, y, w-lineHeight, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                    case 9: {
                        y += BitmapFont.drawWrapped(g, "Sending failed. Not enough free memory on phone or Bluetooth\u00ae currently busy.",
                                                    w / 2, y, w-lineHeight, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }
                }
                break;
            }
        }

        Main.drawHeader(g, "(3) Send To Friend");

        String leftText;
        String rightText = null;

        // Failure states offer Back and Retry; the idle list and success show Back, and the other
        // states Cancel.
        if (screenState == 0) {
            y += Main.drawExitKeys(g);
        }
        else {
            if (screenState == 2) {
                if (sendState == 3 || sendState == 7 || sendState == 9 || sendState == 8) {
                    leftText = "Back";
                    rightText = "Retry";
                }
                else {
                    leftText = sendState == 0 || sendState == 6 ? "Back" : "Cancel";
                }
            }
            else {
                leftText = "Back";
            }

            y += Main.drawSoftKeys(g, leftText, rightText);
        }

        // Adding pos undoes the starting offset, so cursor is the content height plus one line.
        cursor = (y+lineHeight)+pos;
    }

    // gameAction: 1 left, 2 right, 3 up, 4 down, 5 fire, 10 back, 11 retry
    public final boolean handleKey(int keyCode, int gameAction) {
        // Returns whether the key was used; each screen state reacts only to its own keys, and any
        // other key returns false.
        boolean handled = false;

        switch (screenState) {
            case 0: {
                // Left or right, by game action or by keys 4 and 6, toggles the method.
                if (keyCode == Canvas.KEY_NUM4 || gameAction == 1
                    || keyCode == Canvas.KEY_NUM6 || gameAction == 2) {
                    smsChosen = !smsChosen;
                    handled = true;
                }
                else if (keyCode == Canvas.KEY_NUM5 || gameAction == 5) {
                    if (smsChosen) {
                        phoneNumber = "";
                        smsState = 0;
                        screenState = 1;
                    }
                    else {
                        sendState = 0;
                        screenState = 2;
                    }

                    // Either choice opens the next screen scrolled to the top.
                    position = 0;
                    handled = true;
                }
                break;
            }
            case 1: {
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                    // KEY_NUM0 to KEY_NUM9 equal the character codes of '0' to '9', so the cast
                    // appends the digit; for example KEY_NUM7 (55) adds '7'.
                    phoneNumber = phoneNumber + (char)keyCode;
                    handled = true;
                }
                else if (gameAction == 1) {
                    if (phoneNumber.length() > 0) {
                        phoneNumber = phoneNumber.substring(0, phoneNumber.length()-1);
                    }
                    handled = true;
                }
                else if (gameAction == 5) {
                    // FIRE requests the send from the editing state, returns to the choice after a
                    // result, and does nothing while sending.
                    if (smsState == 0) {
                        smsState = 1;
                    }
                    else if (smsState == 3 || smsState == 4) {
                        screenState = 0;
                    }
                    handled = true;
                }
                else if (gameAction == 10) {
                    screenState = 0;
                    handled = true;
                }
                break;
            }
            case 2: {
                if (sendState == 0) {
                    if (keyCode == Canvas.KEY_NUM2 || gameAction == 3) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                        // Scrolls back one line, clamped so position never goes below 0.
                        if (position > 0) {
                            position -= (BitmapFont.height << 16);
                        }
                        if (position < 0) {
                            position = 0;
                        }
                        handled = true;
                    }
                    else if (keyCode == Canvas.KEY_NUM8 || gameAction == 4) {
                        // Selection stops at the last listed device; scrolling down is left to
                        // drawAt.
                        if (selectedIndex < nearbyDevices.size()-1) {
                            selectedIndex++;
                        }
                        handled = true;
                    }
                    else if (keyCode == Canvas.KEY_NUM5 || gameAction == 5) {
                        // With an empty list FIRE does nothing; otherwise the chosen device is
                        // kept for the send carried out in hide.
                        if (nearbyDevices.size() > 0) {
                            System.out.println("send FILE");
                            sendState = 1;
                            recipient = (BluetoothDeviceInfo)nearbyDevices.elementAt(selectedIndex);
                        }
                        handled = true;
                    }
                    else if (gameAction == 10) {
                        screenState = 0;
                        handled = true;
                    }
                }
                else if (sendState == 2 || sendState == 5) {
                    if (gameAction == 10) {
                        // Back during download or sending cancels the queued Bluetooth send and
                        // returns to the choice.
                        BluetoothTester.cancelSend();
                        screenState = 0;
                        sendState = 0;
                        handled = true;
                    }
                }
                else if (sendState == 3 || sendState == 7 || sendState == 9 || sendState == 8) {
                    if (gameAction == 11) {
                        // Retry sets 1, so the next hide call repeats the JAR check and the send.
                        sendState = 1;
                        handled = true;
                    }

                    if (gameAction == 10) {
                        screenState = 0;
                        sendState = 0;
                        handled = true;
                    }
                }
                else if (sendState == 6) {
                    if (gameAction == 10) {
                        screenState = 0;
                        sendState = 0;
                        handled = true;
                    }
                }
                break;
            }
        }

        return handled;
    }

    /**
     * Events with a source are treated as Bluetooth device events and, only while visible, update
     * the send to the current recipient; download events are handled whatever the source or
     * visibility.
     */
    public final void onEvent(Object source, int event, int value) {
        if (source != null) {
            BluetoothDeviceInfo device = (BluetoothDeviceInfo)source;
            if (visible) {
                if (event == 0x2000001) {
                    Main.requestRepaint();
                }

                // Only events for the device being sent to change sendState; matching is by id.
                if (recipient != null && device.id == recipient.id) {
                    if (event == 0x2000004) {
                        sendState = 6;  // Send OK
                        // Clearing recipient makes later events for that device ignored.
                        recipient = null;
                        sentCount++;

                        // XP is granted once per distinct device.
                        if (!sentRecipients.contains(device)) {
                            sentRecipients.addElement(device);
                            LevelStats.addXp(65536000);
                        }
                    }
                    else if (event == 0x2000003) {
                        // send progress
                        sendProgress = value;
                    }
                    else if (event == 0x2000005) {
                        // send failed
                        sendState = 7;
                    }
                    else if (event == 0x2000007) {
                        // out of memory or busy
                        sendState = 9;
                    }
                    else if (event == 0x2000006) {
                        // rejected by the receiver
                        sendState = 8;
                    }
                    Main.requestRepaint();
                }
            }
        }

        // Download progress events repaint and return at once; the repaint goes straight to the
        // canvas rather than through requestRepaint.
        if (event == 0x1000003) {
            // downloaded bytes
            downloadedBytes = value;
            Main.canvas.repaint();
            return;
        }
        else if (event == 0x1000002) {
            // download length
            downloadTotal = value;
            Main.canvas.repaint();
            return;
        }
        else if (event == 0x1000000) {
            Main.exitRequested = true;
        }
    }

    /**
     * Writes the two counters and lastVersion; load must read them in this same order.
     */
    public final void save(DataOutputStream d) throws IOException {
        d.writeInt(sentCount);
        d.writeInt(smsSentCount);
        d.writeUTF(lastVersion);
    }

    /**
     * Reads the fields in the order save writes them.
     */
    public final void load(DataInputStream d) throws IOException {
        sentCount = d.readInt();
        smsSentCount = d.readInt();
        lastVersion = d.readUTF();
    }
}
