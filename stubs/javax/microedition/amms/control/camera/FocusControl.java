// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms.control.camera;

public interface FocusControl extends javax.microedition.media.Control {
    int getFocusSteps();
    int getMinFocus();
    boolean isAutoFocusSupported();
    boolean isMacroSupported();
    boolean isManualFocusSupported();
}
