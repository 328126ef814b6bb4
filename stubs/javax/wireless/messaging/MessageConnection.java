// Stand-in for JSR-120 (WMA), which no registry serves: only what the game calls.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;

    Message receive() throws IOException;
}
