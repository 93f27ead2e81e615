package kaer.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the USB link to a reader device: a Robolectric shadow of UsbDeviceConnection
 * (register it with @Config(shadows=...)). claimInterface opens the StandInKtReader whose name the
 * UsbDevice carries; bulk OUT transfers go to it, bulk IN transfers wait for its 64-byte packets.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowKtUsbDeviceConnection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection real;
    private volatile StandInKtReader.Link link;

    /**
     * The interface and force are ignored: any claim opens the whole reader, whereas Android
     * claims only the given interface.
     */
    @Override
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
        StandInKtReader reader = StandInKtReader.at(device.getDeviceName());
        if (reader != null && link == null) {
            link = reader.open(true);
        }
        return reader != null;
    }

    @Implementation
    protected void close() {
        if (link != null) {
            link.close();
        }
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StandInKtReader.Link l = link;
        if (l == null || l.closed) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            int n = l.take(buffer, offset, length, timeout);
            return n > 0 ? n : -1;
        }
        // The timeout is not used for writes: the packet is queued at once.
        l.toDevice.add(Arrays.copyOfRange(buffer, offset, offset + length));
        return length;
    }
}
