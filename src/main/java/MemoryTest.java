import java.io.DataOutputStream;
import java.io.IOException;

public class MemoryTest extends StreamWriter {
    private long totalMemory;
    private long freeMemory;

    public final void runTest() {
        Runtime runtime = Runtime.getRuntime();
        totalMemory = runtime.totalMemory();
        freeMemory = runtime.freeMemory();
    }

    public final void writeResult(DataOutputStream d) throws IOException {
        d.writeUTF("com.j2metest.testresult.mini.Memory");
        d.writeLong(totalMemory);
        d.writeLong(freeMemory);
    }
}
