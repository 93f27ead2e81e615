package standin.reader;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the USB OTG link to a reader device: a Robolectric shadow of UsbDeviceConnection
 * (register it with @Config(shadows=...)). claimInterface reaches the StandInReader registered
 * under the UsbDevice's name; bulk OUT transfers go to it, bulk IN transfers wait (up to their
 * timeout) for what it answers.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowReaderUsb extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection real;
    private volatile StandInReader.Link link;

    @Override
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
        StandInReader reader = StandInReader.at(device.getDeviceName());
        if (reader != null && link == null) {
            link = reader.open();
        }
        return reader != null;
    }

    @Override
    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        // This only reports whether a link exists and leaves that link open, so a later
        // claimInterface reuses it. Android's UsbDeviceConnection actually releases the claimed
        // interface.
        return link != null;
    }

    @Implementation
    protected void close() {
        if (link != null) {
            link.close();
        }
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StandInReader.Link l = link;
        if (l == null || l.closed) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            int n = l.take(buffer, offset, length, timeout);
            return n > 0 ? n : -1;
        }
        try {
            l.out.write(buffer, offset, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
