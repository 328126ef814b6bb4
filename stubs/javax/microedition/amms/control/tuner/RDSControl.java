// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms.control.tuner;

public interface RDSControl extends javax.microedition.media.Control {
}
