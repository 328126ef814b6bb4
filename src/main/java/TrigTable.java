/**
 * Sine table of 1024 steps a turn in 8-bit fixed point; table[i + 256] is the cosine of step i.
 */
public final class TrigTable {
    public static int[] table;

    // The arguments are not used by the table
    public TrigTable(int a, int b, int c, int d) {
        if (table == null) {
            int[] t = new int[1024 + 256];

            for (int i = 0; i < t.length; ++i) {
                t[i] = (int) Math.floor(Math.sin(i * Math.PI / 512) * 256 + 0.5);
            }

            table = t;
        }
    }
}
