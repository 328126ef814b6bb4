// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms.control.camera;

public interface CameraControl extends javax.microedition.media.Control {
    String[] getSupportedExposureModes();
    int[] getSupportedStillResolutions();
    int[] getSupportedVideoResolutions();
    int getCameraRotation();
}
