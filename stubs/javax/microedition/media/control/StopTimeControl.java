// Stand-in for a JSR-135 (MMAPI) control that MicroEmulator lacks: only what the game calls.
package javax.microedition.media.control;

public interface StopTimeControl extends javax.microedition.media.Control {
}
