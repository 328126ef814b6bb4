/*
 * Static helpers: colour blending, one byte record per record store, reading length-prefixed
 * images from a shared resource stream, mapping key codes to small action numbers, and HTTP
 * transfers with progress callbacks. resourceStream is shared state. openResource must run before
 * loadImages or readBytes, which read it in sequence, and closeResource releases it. httpRequest
 * does the network work, reading fixed-length, chunked or unbounded bodies into a DataChunk whose
 * tag holds the status. chunkedPost uses httpRequest to send a large body as a series of smaller
 * POSTs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class NetUtil {
    private static final byte[][] digitsKeys = new byte[][]{
        {48},
        {49},
        {50},
        {51},
        {52},
        {53},
        {54},
        {55},
        {56},
        {57}
    };
    private static final byte[][] lettersKeysLower = new byte[][]{
        {48},
        {49},
        {97, 98, 99, 50, -27, -28},
        {100, 101, 102, 51},
        {103, 104, 105, 52},
        {106, 107, 108, 53},
        {109, 110, 111, 54, -10},
        {112, 113, 114, 115, 55},
        {116, 117, 118, 56},
        {119, 120, 121, 122, 57}
    };
    private static final byte[][] lettersKeysUpper = new byte[][]{
        {48},
        {49},
        {65, 66, 67, 50, -59, -60},
        {68, 69, 70, 51},
        {71, 72, 73, 52},
        {74, 75, 76, 53},
        {77, 78, 79, 54, -42},
        {80, 81, 82, 83, 55},
        {84, 85, 86, 56},
        {87, 88, 89, 90, 57}
    };
    private static final byte[][] symbolsKeysLower = new byte[][]{
        {43, 48},
        {32, 46, 44, 63, 33, 49, 47, 45, 95, 39, 64, 58, 59, 40, 41},
        {97, 98, 99, 50, -27, -28},
        {100, 101, 102, 51, -23},
        {103, 104, 105, 52},
        {106, 107, 108, 53},
        {109, 110, 111, 54, -10},
        {112, 113, 114, 115, 55},
        {116, 117, 118, 56, -4},
        {119, 120, 121, 122, 57}
    };
    private static final byte[][] symbolsKeysUpper = new byte[][]{
        {43, 48},
        {32, 46, 44, 63, 33, 49, 47, 45, 95, 39, 64, 58, 59, 40, 41},
        {65, 66, 67, 50, -59, -60},
        {68, 69, 70, 51, -55},
        {71, 72, 73, 52},
        {74, 75, 76, 53},
        {77, 78, 79, 54, -42},
        {80, 81, 82, 83, 55},
        {84, 85, 86, 56, -36},
        {87, 88, 89, 90, 57}
    };
    /**
     * Set by openResource, read in order by loadImages and readBytes, and cleared by
     * closeResource.
     */
    public static DataInputStream resourceStream = null;

    static {
        byte[][][] digitModes = new byte[][][]{digitsKeys, digitsKeys};
        byte[][][] letterModes = new byte[][][]{lettersKeysLower, lettersKeysUpper};
        byte[][][] symbolModes = new byte[][][]{symbolsKeysLower, symbolsKeysUpper};
        new Random();
        new Vector<>();
        Font.getFont(64, 1, 8);
        String[] gameActionNames = {"", "UP", "LEFT", "", "", "RIGHT", "DOWN", "", "FIRE", "GAME_A", "GAME_B", "GAME_C", "GAME_D"};
        String[] helpLines = {"key1  - help", "key3  - mem", "key4  - keyinfo", "key0  - clear", "pound - close"};
    }

    /**
     * Blends each 8-bit channel linearly from startColor at step 0 to endColor at step maxSteps.
     * For example, 0x000000 to 0xFF0000 at step 1 of 2 gives red 0 + 255*1/2 = 127, so 0x7F0000.
     * maxSteps must not be zero, and the & 255 keeps each channel within 8 bits.
     */
    public static int blendColor(int startColor, int endColor, int step, int maxSteps) {
        int red = (startColor >> 16 & 255) + ((endColor >> 16 & 255) - (startColor >> 16 & 255)) * step / maxSteps & 255;
        int green = (startColor >> 8 & 255) + ((endColor >> 8 & 255) - (startColor >> 8 & 255)) * step / maxSteps & 255;
        int blue = (startColor & 255) + ((endColor & 255) - (startColor & 255)) * step / maxSteps & 255;
        return red << 16 | green << 8 | blue;
    }

    /**
     * Returns the bytes of the first record the enumeration yields, or null when the store is
     * missing, empty or unreadable. The false argument stops a missing store from being created.
     */
    public static byte[] readRecord(String recordStoreName) {
        byte[] buffer = null;
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
            int recordId = recordStore.enumerateRecords(null, null, false).nextRecordId();
            buffer = recordStore.getRecord(recordId);
            recordStore.closeRecordStore();
        } catch (Throwable e) {
            // Closes the store if it was opened before the failure.
            closeRecordStore(recordStore);
        }

        return buffer;
    }

    /**
     * Wraps the stored record for DataInputStream reading, or returns null when readRecord found
     * nothing.
     */
    public static DataInputStream openRecordStream(String recordStoreName) {
        byte[] data;
        return (data = readRecord(recordStoreName)) != null ? new DataInputStream(new ByteArrayInputStream(data)) : null;
    }

    public static boolean writeRecord(String recordStoreName, byte[] data) {
        try {
            // Deleting first leaves the new store holding only this one record, which readRecord
            // depends on. When no store exists the delete fails, and that failure is ignored.
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (Throwable e) {
            ;
        }

        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            recordStore.addRecord(data, 0, data.length);
            recordStore.closeRecordStore();
            // True only when the record was added and the store closed. Any failure, including
            // null data, gives false.
            return true;
        } catch (Throwable e) {
            closeRecordStore(recordStore);
            return false;
        }
    }

    /**
     * Best-effort close for error paths. Errors are dropped because the caller is already failing.
     */
    private static void closeRecordStore(RecordStore recordStore) {
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Throwable e) {
            ;
        }

    }

    /**
     * Deleting a store that does not exist is not treated as an error.
     */
    public static void deleteRecord(String recordStoreName) {
        try {
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (Throwable e) {
            ;
        }

    }

    public static void openResource(MIDlet midlet, String resourcePath) {
        // The path is resolved through getResourceAsStream on the given MIDlet's class.
        resourceStream = new DataInputStream(midlet.getClass().getResourceAsStream(resourcePath));
    }

    public static void closeResource() {
        try {
            // Requests a collection, then closes and clears the shared stream. If close throws,
            // the field keeps the old stream.
            System.gc();
            if (resourceStream != null) {
                resourceStream.close();
            }

            resourceStream = null;
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Each image is stored as a big-endian int length followed by that many bytes of encoded image
     * data. For example, a count of 2 reads length, bytes, length, bytes, starting at the stream's
     * current position.
     */
    public static Image[] loadImages(int imageCount) {
        try {
            Image[] images = new Image[imageCount];

            for(int i = 0; i < imageCount; ++i) {
                byte[] data = new byte[resourceStream.readInt()];
                resourceStream.readFully(data);
                Image image = Image.createImage(data, 0, data.length);
                System.gc();
                images[i] = image;
            }

            return images;
        } catch (Throwable e) {
            // rethrow always throws, so this throw is never reached. It only satisfies the
            // compiler, and the original failure reaches the caller unwrapped and unchecked.
            throw NetUtil.<RuntimeException>rethrow(e);
        }
    }

    /**
     * Reads the next count bytes of resourceStream, throwing EOFException if fewer remain.
     */
    public static byte[] readBytes(int count) throws IOException {
        byte[] data = new byte[count];
        resourceStream.readFully(data);
        return data;
    }

    /**
     * Returns 1 for left, 2 right, 3 up, 4 down and 5 fire. It returns 10 or 11 for two fixed sets
     * of other key codes, and 0 when the key means nothing here.
     */
    public static int mapKeyToAction(int keyCode, Canvas canvas) {
        int action = 0;
        int gameAction = 0;
        int canvasKeyCode = 0;

        try {
            // Both queries may throw for key codes the canvas does not know, leaving the value at
            // 0.
            gameAction = canvas.getGameAction(keyCode);
        } catch (Throwable e) {
            ;
        }

        try {
            canvasKeyCode = canvas.getKeyCode(gameAction);
        } catch (Throwable e) {
            ;
        }

        // Keypad keys are decided by their digit alone. Keys 2, 4, 5, 6 and 8 give directions and
        // fire, while the other digits, * and # give 0 even if the device maps them to a game
        // action.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
            switch(keyCode) {
            case Canvas.KEY_NUM2:
                action = 3;
                break;
            case Canvas.KEY_NUM4:
                action = 1;
                break;
            case Canvas.KEY_NUM5:
                action = 5;
                break;
            case Canvas.KEY_NUM6:
                action = 2;
                break;
            case Canvas.KEY_NUM8:
                action = 4;
            }
        } else if (gameAction != 0 && (canvasKeyCode == keyCode || canvasKeyCode >= Canvas.KEY_NUM0 && canvasKeyCode <= Canvas.KEY_NUM9 || canvasKeyCode == Canvas.KEY_STAR || canvasKeyCode == Canvas.KEY_POUND)) {
            if (gameAction == Canvas.LEFT) {
                action = 1;
            } else if (gameAction == Canvas.RIGHT) {
                action = 2;
            } else if (gameAction == Canvas.UP) {
                action = 3;
            } else if (gameAction == Canvas.DOWN) {
                action = 4;
            } else if (gameAction == Canvas.FIRE) {
                action = 5;
            }
        } else if (keyCode != -6 && keyCode != -21 && keyCode != 21 && keyCode != -10 && keyCode != -1 && keyCode != -202 && keyCode != 57345) {
            if (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == -11 || keyCode == -4 || keyCode == -202 || keyCode == 57346) {
                action = 11;
            }
        } else {
            action = 10;
        }

        return action;
    }

    /**
     * Sends one request and returns a DataChunk tagged with the HTTP status, with the body as
     * payload on 200. It returns a chunk tagged -2 on SecurityException, or null on any other
     * failure. When postData is given, it supplies totalLength bytes starting at offset. Streams
     * and the connection are closed before returning on every path.
     */
    public static DataChunk httpRequest(String url, String method, byte[] postData, int offset, int totalLength, Callback callback) {
        Connection connection = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        DataChunk dataChunk = null;

        try {
            HttpConnection httpConnection;
            (httpConnection = (HttpConnection)(connection = Connector.open(url))).setRequestMethod(method);
            int nBytes;
            if (postData != null) {
                // Content-Length is set while the connection is still in setup state, before any
                // data is sent.
                httpConnection.setRequestProperty("Content-Length", "" + totalLength);
                outputStream = httpConnection.openDataOutputStream();
                int bytesRemaining = totalLength;
                int bytesWritten = offset;

                // Writes in pieces of up to 1024 bytes and reports the absolute position in
                // postData, not a count. For example, offset 3000 and totalLength 2500 write 1024,
                // 1024 and 452 bytes and report 4024, 5048 and 5500.
                do {
                    nBytes = 1024;
                    if (bytesRemaining < 1024) {
                        nBytes = bytesRemaining;
                    }

                    outputStream.write(postData, bytesWritten, nBytes);
                    bytesRemaining -= nBytes;
                    bytesWritten += nBytes;
                    if (callback != null) {
                        callback.onEvent(null, 0x1000001, bytesWritten);
                    }
                } while(bytesRemaining > 0);

                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }

            (dataChunk = new DataChunk()).tag = httpConnection.getResponseCode();
            if (dataChunk.tag == 200) {
                int contentLength = (int)httpConnection.getLength();
                inputStream = httpConnection.openInputStream();
                int bytesReadTotal = 0;
                // A known length is read straight into an array of that size in pieces of up to
                // 1024 bytes. The total is reported first, then the running count.
                if (contentLength > 0) {
                    if (callback != null) {
                        callback.onEvent(null, 0x1000002, contentLength);
                    }

                    dataChunk.payload = new byte[contentLength];
                    if (dataChunk.payload != null) {
                        int bytesRemaining = contentLength;

                        do {
                            nBytes = 1024;
                            if (bytesRemaining < 1024) {
                                nBytes = bytesRemaining;
                            }

                            int chunkLen;
                            if ((chunkLen = inputStream.read(dataChunk.payload, bytesReadTotal, nBytes)) < 0) {
                                // An early end of stream becomes an IOException, so the whole call
                                // returns null.
                                throw new IOException("end of stream before Content-Length");
                            }

                            bytesRemaining -= chunkLen;
                            bytesReadTotal += chunkLen;
                            if (callback != null) {
                                callback.onEvent(null, 0x1000003, bytesReadTotal);
                            }
                        } while(bytesRemaining > 0);
                    } else {
                        dataChunk.tag = -1;
                    }
                } else {
                    String transferEncoding;
                    boolean chunked = (transferEncoding = httpConnection.getHeaderField("Transfer-Encoding")) != null && transferEncoding.toLowerCase().equals("chunked");
                    // A zero Content-Length without chunking leaves payload null with tag 200.
                    // Otherwise a chunked or unknown-size body is gathered in memory.
                    if (chunked || contentLength < 0) {
                        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream(512);
                        byte[] inputBuffer = new byte[1024];
                        byte[] chunkHeader = new byte[8];

                        while(true) {
                            // Integer.MAX_VALUE marks a header that is not a hex chunk size, or a body
                            // that is not chunked; the rest of the stream is then copied as it is.
                            int chunkLength = chunked ? 0 : Integer.MAX_VALUE;
                            int headerLength = 0;

                            int digit;
                            int byteRead;
                            // Reads a hex size line up to CR and skips the following LF; for
                            // example, 1a gives 1*16 + 10 = 26. A non-hex byte or a sixth header
                            // byte stops parsing, and the bytes read so far remain in chunkHeader
                            // to be copied into the body.
                            while(chunked && (byteRead = inputStream.read()) >= 0) {
                                if (byteRead == 13) {
                                    inputStream.read();
                                    break;
                                }

                                chunkHeader[headerLength++] = (byte)byteRead;
                                if (headerLength >= 6) {
                                    chunkLength = Integer.MAX_VALUE;
                                    break;
                                }

                                if (byteRead >= 48 && byteRead <= 57) {
                                    digit = byteRead - 48;
                                } else if (byteRead >= 97 && byteRead <= 102) {
                                    digit = byteRead - 97 + 10;
                                } else {
                                    if (byteRead < 65 || byteRead > 70) {
                                        chunkLength = Integer.MAX_VALUE;
                                        break;
                                    }

                                    digit = byteRead - 65 + 10;
                                }

                                chunkLength = (chunkLength << 4) + digit;
                            }

                            if (chunkLength == Integer.MAX_VALUE) {
                                for(int i = 0; i < headerLength; ++i) {
                                    byteArrayStream.write(chunkHeader[i]);
                                }
                            }

                            // A size of 0, from the last chunk or from an end of stream inside a
                            // size line, ends the body with what has been gathered.
                            if (chunkLength != 0) {
                                int chunkDataSize = chunkLength;

                                do {
                                    int readLength = 1024;
                                    if (chunkDataSize < 1024) {
                                        readLength = chunkDataSize;
                                    }

                                    // An early end of stream stops the copy. For a sized chunk,
                                    // the next size read then meets the end and finishes the body.
                                    if ((byteRead = inputStream.read(inputBuffer, 0, readLength)) < 0) {
                                        break;
                                    }

                                    chunkDataSize -= byteRead;
                                    bytesReadTotal += byteRead;
                                    byteArrayStream.write(inputBuffer, 0, byteRead);
                                    if (callback != null) {
                                        callback.onEvent(null, 0x1000003, bytesReadTotal);
                                    }
                                } while(chunkDataSize > 0);

                                // A raw copy stops only at end of stream, so only sized chunks go
                                // on to read another size line.
                                if (chunkLength != Integer.MAX_VALUE) {
                                    // the CRLF after the chunk's data
                                    inputStream.read();
                                    inputStream.read();
                                    continue;
                                }
                            }

                            dataChunk.payload = byteArrayStream.toByteArray();
                            break;
                        }
                    }
                }

                inputStream.close();
                inputStream = null;
            } else if (dataChunk.tag == 301 || dataChunk.tag == 302) {
                httpConnection.getHeaderField("Location");
            }
        } catch (SecurityException e) {
            (dataChunk = new DataChunk()).tag = -2;
            // A refused permission also sends event 0x1000000 so the caller can report it.
            if (callback != null) {
                callback.onEvent(null, 0x1000000, 0);
            }
        } catch (Exception e) {
            // Any other error, including a short body, yields null and drops a partly filled
            // chunk.
            dataChunk = null;
        }

        // Cleanup runs on every path. Streams left open by an exception are closed here, and close
        // errors are ignored.
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            ;
        }

        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            ;
        }

        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            ;
        }

        return dataChunk;
    }

    /**
     * Sends data from startOffset for totalLength bytes as POSTs of at most 3000 bytes. Each query
     * names the tag, total size, bytes already sent and piece size. For example, 7000 bytes go as
     * 3000, 3000 and 1000 with sent values 0, 3000 and 6000. The first tag is X, and each later
     * tag is the body of the previous response.
     */
    public static DataChunk chunkedPost(String url, byte[] data, int startOffset, int totalLength) {
        int bytesRemaining = totalLength;
        int bytesSentTotal = 0;
        String chunkTag = "X";

        while(true) {
            int chunkLength = 3000;
            if (3000 > bytesRemaining) {
                chunkLength = bytesRemaining;
            }

            String chunkUrl = url + "?mchnk=" + chunkTag + "-" + totalLength + "-" + bytesSentTotal + "-" + chunkLength;
            DataChunk chunkResponse = httpRequest(chunkUrl, "POST", data, startOffset, chunkLength, null);
            bytesRemaining -= chunkLength;
            bytesSentTotal += chunkLength;
            startOffset += chunkLength;
            // The last piece's response is returned whatever its status. Earlier pieces stop the
            // upload on a null or non-200 reply. A totalLength of 0 sends one empty request.
            if (bytesRemaining == 0) {
                return chunkResponse;
            }

            if (chunkResponse == null || chunkResponse.tag != 200) {
                return chunkResponse;
            }

            // A reply without a payload keeps the previous tag.
            if (chunkResponse.payload != null) {
                chunkTag = new String(chunkResponse.payload);
            }
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, even a checked one, is
        // thrown as it is without wrapping.
        throw (T) thrown;
    }
}
