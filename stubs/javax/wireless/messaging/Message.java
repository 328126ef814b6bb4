// Stand-in for JSR-120 (WMA), which no registry serves: only what the game calls.
package javax.wireless.messaging;

public interface Message {
}
