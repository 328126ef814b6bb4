// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms.control.camera;

public interface ZoomControl extends javax.microedition.media.Control {
    int getDigitalZoomLevels();
    int getMaxDigitalZoom();
    int getMaxOpticalZoom();
    int getMinFocalLength();
    int getOpticalZoomLevels();
}
