// Stand-in for JSR-234 (AMMS), which no registry serves: only what the game calls.
package javax.microedition.amms;

public interface Spectator extends javax.microedition.media.Controllable {
}
