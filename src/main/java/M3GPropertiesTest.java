/*
 * Reads the M3G implementation's property table into a two-column string array of keys and values,
 * then writes a type tag followed by that table; writeResult reads only what runTest filled in.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.m3g.Graphics3D;

public class M3GPropertiesTest extends StreamWriter {
    private String[][] properties;

    public final void runTest() {
        Hashtable m3gProps = Graphics3D.getProperties();
        Enumeration keyEnum = m3gProps.keys();
        // Row order follows the Hashtable's key enumeration, which has no defined order.
        properties = new String[m3gProps.size()][2];
        int p = 0;
        while (keyEnum.hasMoreElements()) {
            Object key = keyEnum.nextElement();
            properties[p][0] = key.toString();
            properties[p][1] = m3gProps.get(key).toString();
            p++;
        }
    }


    public final void writeResult(DataOutputStream d) throws IOException {
        d.writeUTF("com.j2metest.testresult.mini.M3G");
        writeStringTable(d, properties);
    }
}
