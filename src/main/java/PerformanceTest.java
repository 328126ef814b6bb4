import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PerformanceTest extends StreamWriter {
    private int opsPerSecond;

    public final void runTest() {
        Image sprite = null;
        Graphics graphics = Image.createImage(32, 32).getGraphics();

        try {
            sprite = Image.createImage("/gfxperf.png");
        } catch (Throwable e) {
        }

        int ops = 100;
        long start;
        long end;

        // Increase the draw count until one batch takes at least 100 ms
        do {
            ops *= 10;
            start = System.currentTimeMillis();

            for(int count = ops; count > 0; --count) {
                graphics.drawImage(sprite, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } while((end = System.currentTimeMillis()) - start < 100L);

        opsPerSecond = ops * 1000 / (int)(end - start);
    }

    public final void writeResult(DataOutputStream stream) throws IOException {
        stream.writeUTF("com.j2metest.testresult.mini.Performance");
        stream.writeInt(this.opsPerSecond);
    }
}
