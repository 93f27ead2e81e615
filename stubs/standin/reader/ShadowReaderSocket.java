package standin.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the Bluetooth SPP link to a reader device: a Robolectric shadow of BluetoothSocket
 * (register it with @Config(shadows=...)). connect() reaches the StandInReader registered under the
 * remote device's address and fails as an unreachable device does when there is none.
 */
@Implements(BluetoothSocket.class)
public class ShadowReaderSocket extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket real;
    private StandInReader.Link link;

    @Override
    @Implementation
    protected void connect() throws IOException {
        BluetoothDevice device = real.getRemoteDevice();
        StandInReader reader = device == null ? null : StandInReader.at(device.getAddress());
        if (reader == null) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        link = reader.open();
    }

    @Override
    @Implementation
    protected boolean isConnected() {
        return link != null && !link.closed;
    }

    @Override
    @Implementation
    protected InputStream getInputStream() {
        // Without a connected link this gives null, and getOutputStream does the same, unlike
        // Android's BluetoothSocket, whose streams exist from construction and fail only when used
        // before connect().
        return link == null ? null : link.in;
    }

    @Override
    @Implementation
    protected OutputStream getOutputStream() {
        return link == null ? null : link.out;
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        if (link != null) {
            link.close();
        }
    }
}
