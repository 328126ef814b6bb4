/*
 * Writes values to a DataOutputStream in a tagged binary layout. Every helper first writes a
 * boolean presence flag, false for null with nothing after it. Array helpers then write an int
 * length followed by each element. writeStrings and the two table writers nest the single-value
 * and array helpers, so each element or row carries its own flag. writeResult by itself emits only
 * a fixed marker string.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public class StreamWriter {
    static {
        String[] statusNames = {"Not Started", "Finished", "Interrupted", "Interrupted", "Finished with Errors"};
    }

    public void runTest() {
    }

    /**
     * Any Throwable from Thread.sleep, including interruption, is swallowed. The caller cannot
     * tell whether the full delay passed.
     */
    public static void sleep(long j) {
        try {
            Thread.sleep(j);
        } catch (Throwable e) {
        }
    }

    /**
     * Writes only the marker "NODATA" through writeUTF, with no presence flag.
     */
    public void writeResult(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF("NODATA");
    }

    /**
     * A null string costs one byte. Otherwise the flag is followed by writeUTF's two-byte length
     * and modified UTF-8 bytes, so "ab" takes 5 bytes in all.
     */
    protected static void writeString(final DataOutputStream dataOutputStream, final String utf) throws IOException {
        if (utf == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeUTF(utf);
    }

    /**
     * The array is written after an explicit int length, giving a layout of 1 + 4 + n bytes.
     */
    protected static void writeBytes(final DataOutputStream dataOutputStream, final byte[] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeInt(array.length);
        dataOutputStream.write(array);
    }

    protected static void writeShorts(final DataOutputStream dataOutputStream, final short[] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            dataOutputStream.writeShort(array[i]);
        }
    }

    /**
     * {1, 2} becomes 13 bytes: the flag byte, the int length 2, then two 4-byte ints.
     */
    protected static void writeInts(final DataOutputStream dataOutputStream, final int[] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            dataOutputStream.writeInt(array[i]);
        }
    }

    protected static void writeLongs(final DataOutputStream dataOutputStream, final long[] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            dataOutputStream.writeLong(array[i]);
        }
    }

    protected final void writeStrings(final DataOutputStream dataOutputStream, final String[] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            // Each element goes through writeString, so a null entry becomes a single false byte
            // rather than failing. A reader must check each element's flag.
            writeString(dataOutputStream, array[i]);
        }
    }

    protected static void writeBooleans(final DataOutputStream dataOutputStream, final boolean[] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            dataOutputStream.writeBoolean(array[i]);
        }
    }

    /**
     * This writes the row count, then each row through writeStrings, so null rows and null strings
     * are each marked by their own flag.
     */
    protected final void writeStringTable(final DataOutputStream dataOutputStream, final String[][] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.writeStrings(dataOutputStream, array[i]);
        }
    }

    /**
     * {{1}, null} is written as true, 2, then true, 1, 1 for the first row, then false for the
     * null row.
     */
    protected final void writeIntTable(final DataOutputStream dataOutputStream, final int[][] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeBoolean(false);
            return;
        }
        dataOutputStream.writeBoolean(true);
        dataOutputStream.writeInt(array.length);

        for (int i = 0; i < array.length; ++i) {
            writeInts(dataOutputStream, array[i]);
        }
    }
}
