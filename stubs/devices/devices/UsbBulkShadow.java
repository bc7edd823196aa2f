package devices;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in: a shadow of UsbDeviceConnection (Robolectric's own ignores the endpoint's
 * direction) that hands every bulk transfer to the device stand-in attached here.
 */
@Implements(UsbDeviceConnection.class)
public class UsbBulkShadow extends ShadowUsbDeviceConnection {

    /** A device stand-in on the far side of the bulk endpoints. */
    public interface BulkDevice {
        /** Fills buf with up to len bytes for the host; returns the count, or -1. */
        int toHost(byte[] buf, int len);

        /** Takes len bytes the host sent; returns the count, or -1. */
        int fromHost(byte[] buf, int len);
    }

    /** A device that answers with 64-byte packets queued for the host. */
    public abstract static class PacketDevice implements BulkDevice {
        protected final ArrayDeque<byte[]> packets = new ArrayDeque<>();

        @Override
        public int toHost(byte[] buf, int len) {
            byte[] packet = packets.poll();
            if (packet == null) {
                return -1;
            }
            System.arraycopy(packet, 0, buf, 0, Math.min(len, 64));
            return Math.min(len, 64);
        }
    }

    private static BulkDevice attached;

    /**
     * Attaches a device with one interface, bulk endpoint 0 in and 1 out, to the UsbManager,
     * with permission granted.
     */
    public static UsbDevice attach(Context context, int vendorId, int productId, BulkDevice device) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "reader", 0xFF, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice usbDevice = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0,
                "stand-in", "reader", "1.0", new UsbConfiguration[] {configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbDevice, true);
        attached = device;
        return usbDevice;
    }

    public static void detach() {
        attached = null;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        byte[] data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, length);
        int count = bulkTransfer(endpoint, data, length, timeout);
        if (count > 0) {
            System.arraycopy(data, 0, buffer, offset, count);
        }
        return count;
    }

    /**
     * In this stub the timeout is ignored and the call returns at once; on Android a bulk transfer
     * waits up to timeout milliseconds, and 0 waits without limit.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        BulkDevice device = attached;
        if (device == null) {
            return -1;
        }
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                ? device.toHost(buffer, length) : device.fromHost(buffer, length);
    }
}
