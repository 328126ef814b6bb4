// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms.control.camera;

public interface ExposureControl extends javax.microedition.media.Control {
    int[] getSupportedExposureCompensations();
    int[] getSupportedFStops();
    int[] getSupportedISOs();
    String[] getSupportedLightMeterings();
}
