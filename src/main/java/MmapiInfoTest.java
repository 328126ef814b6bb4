/*
 * Collects the media content types the device supports and, for each type, the protocols it can
 * use. It then writes both lists after an identifying name as a test result.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.media.Manager;

public class MmapiInfoTest extends StreamWriter {
    private String[] supportedContentTypes;
    private String[][] supportedProtocols;

    public final void runTest() {
        try {
            // Passing null asks for the content types of every protocol. If this fails, both
            // fields stay null.
            supportedContentTypes = Manager.getSupportedContentTypes(null);
            supportedProtocols = new String[supportedContentTypes.length][];
        } catch (Throwable e) {
            ;
        }

        try {
            // A failure part-way through stops the loop, and the later rows stay null.
            for(int i = 0; i < supportedContentTypes.length; ++i) {
                supportedProtocols[i] = Manager.getSupportedProtocols(supportedContentTypes[i]);
            }
        } catch (Throwable e) {
            ;
        }
    }

    public final void writeResult(DataOutputStream stream) throws IOException {
        // The name is written first so a reader of the stream can tell which result layout
        // follows.
        stream.writeUTF("com.j2metest.testresult.mini.MMAPISubset");
        this.writeStrings(stream, this.supportedContentTypes);
        this.writeStringTable(stream, this.supportedProtocols);
    }
}
