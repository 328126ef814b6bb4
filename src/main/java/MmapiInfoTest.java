import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.media.Manager;

public class MmapiInfoTest extends StreamWriter {
    private String[] supportedContentTypes;
    private String[][] supportedProtocols;

    public final void runTest() {
        int[] table = Main.sinTable;

        for(int pass = 0; pass < 1; ++pass) {
            table[0] = 0;
            MmapiInfoTest test = this;

            try {
                test.supportedContentTypes = Manager.getSupportedContentTypes((String)null);
                test.supportedProtocols = new String[test.supportedContentTypes.length][];
            } catch (Throwable e) {
                ;
            }

            try {
                for(int i = 0; i < test.supportedContentTypes.length; ++i) {
                    test.supportedProtocols[i] = Manager.getSupportedProtocols(test.supportedContentTypes[i]);
                }
            } catch (Throwable e) {
                ;
            }
        }

    }

    public final void writeResult(DataOutputStream stream) throws IOException {
        stream.writeUTF("com.j2metest.testresult.mini.MMAPISubset");
        this.writeStrings(stream, this.supportedContentTypes);
        this.writeStringTable(stream, this.supportedProtocols);
    }
}
