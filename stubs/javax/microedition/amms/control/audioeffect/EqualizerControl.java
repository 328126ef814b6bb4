// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms.control.audioeffect;

public interface EqualizerControl extends javax.microedition.amms.control.EffectControl {
    int getMaxBandLevel();
    int getMinBandLevel();
    int getNumberOfBands();
}
