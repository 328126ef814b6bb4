// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms.control.audio3d;

public interface LocationControl extends javax.microedition.media.Control {
}
