// Glue, not a stand-in: MicroEmulator opens a URL of scheme X through org.microemu.cldc.X.Connection;
// this one hands "btgoep://" (OBEX over RFCOMM) URLs to BlueCove.
package org.microemu.cldc.btgoep;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ClosedConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        return MicroeditionConnector.open(name);
    }
}
