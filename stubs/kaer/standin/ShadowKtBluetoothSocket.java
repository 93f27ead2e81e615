package kaer.standin;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the RFCOMM link to a reader device: a Robolectric shadow of BluetoothSocket
 * (register it with @Config(shadows=...)). connect() reaches the StandInKtReader registered under
 * the remote device's address and fails when there is none; the streams are that device's.
 */
@Implements(BluetoothSocket.class)
public class ShadowKtBluetoothSocket extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket real;
    private StandInKtReader.Link link;

    @Override
    @Implementation
    protected void connect() throws IOException {
        StandInKtReader device = StandInKtReader.at(real.getRemoteDevice().getAddress());
        if (device == null) {
            throw new IOException("read failed, socket might closed or timeout");
        }
        link = device.open(false);
    }

    @Override
    @Implementation
    protected boolean isConnected() {
        return link != null && !link.closed;
    }

    /**
     * Before connect() this throws NullPointerException because link is null; Android's
     * BluetoothSocket has its stream from construction.
     */
    @Override
    @Implementation
    protected InputStream getInputStream() {
        return link.in;
    }

    @Override
    @Implementation
    protected OutputStream getOutputStream() {
        return link.out;
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        if (link != null) {
            link.close();
        }
    }
}
