// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms.control.tuner;

public interface TunerControl extends javax.microedition.media.Control {
    int getMaxFreq(String modulation);
    int getMinFreq(String modulation);
}
