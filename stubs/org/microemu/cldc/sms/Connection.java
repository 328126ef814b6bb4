// Stand-in for a phone network's SMS centre behind JSR-120 "sms://" URLs, which MicroEmulator lacks.
// Each message sent is recorded with its number and text: on the console and, when the system property
// "sms.outbox" names a file, as a line "number<TAB>text" there (line breaks in the text written as \n).
// An address with no number is refused with an IOException, as a phone does.
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        String address = name.substring(name.indexOf(':') + 1);

        if (address.startsWith("//")) {
            address = address.substring(2);
        }

        if (address.indexOf(':') >= 0) {
            address = address.substring(0, address.indexOf(':'));
        }

        if (address.length() == 0) {
            throw new IOException("No phone number in " + name);
        }

        final String number = address;

        return new MessageConnection() {
            public Message newMessage(String type) {
                if (!TEXT_MESSAGE.equals(type)) {
                    throw new IllegalArgumentException("Unsupported message type " + type);
                }

                return new Text();
            }

            public void send(Message message) throws IOException {
                String text = ((Text) message).text;
                System.out.println("SMS to " + number + ": " + text);
                String outbox = System.getProperty("sms.outbox");

                if (outbox != null) {
                    Writer out = new FileWriter(outbox, true);

                    try {
                        out.write(number + "\t" + text.replace("\n", "\\n") + "\n");
                    } finally {
                        out.close();
                    }
                }
            }

            public Message receive() throws IOException {
                throw new IOException("A client connection receives no messages");
            }

            public void close() {
            }
        };
    }

    private static final class Text implements TextMessage {
        String text = "";

        public void setPayloadText(String data) {
            text = data == null ? "" : data;
        }
    }
}
