/*
 * Moves bytes to and from a USB reader over the bulk endpoints of interface 0. open finds both
 * endpoints, checks permission, opens and claims the interface, and only then stores the
 * connection. send and recv return -1 until then and again after close. send splits data into
 * zero-padded 64-byte packets; recv gathers packets until a minimum count or the buffer's end.
 */
package com.evtator.plsy.reader.sdk.transfer.usb;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

/**
 * USB transport over a reader's bulk endpoints, in 64-byte packets; only open(UsbManager,
 * UsbDevice) is supported, the serial and Bluetooth opens return -15.
 */
public class USBTransferImpl implements ITransfer {
    private static final String TAG = "USBTransferImpl";
    private static final int PACKET_SIZE = 64;
    /**
     * The timeout applies to each packet, so a multi-packet recv may wait this long for every
     * packet.
     */
    private static final int TIMEOUT_MS = 3000;

    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mInEndpoint;
    private UsbEndpoint mOutEndpoint;
    private boolean isDebug = false;

    @Override
    public int open(UsbManager usbManager, UsbDevice usbDevice) {
        if (usbManager == null || usbDevice == null) {
            return ErrorCode.ErrCodeCommon_E_ObjIsNull;
        }
        if (usbDevice.getInterfaceCount() < 1) {
            return ErrorCode.ErrCodeUSB_E_UNWANTED_INTERFACE_COUNT;
        }
        UsbInterface usbInterface = usbDevice.getInterface(0);
        // If several bulk endpoints share a direction, the last one listed is used.
        UsbEndpoint in = null, out = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
        }
        if (in == null || out == null) {
            return ErrorCode.ErrCodeUSB_E_UNWANTED_INTERFACE_COUNT;
        }
        // Without permission, open fails with ErrCodeUSB_E_BASE before anything is opened.
        if (!usbManager.hasPermission(usbDevice)) {
            return ErrorCode.ErrCodeUSB_E_BASE;
        }
        UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
        if (connection == null) {
            return ErrorCode.ErrCodeUSB_E_BASE;
        }
        // Passing true lets a kernel driver be detached from the interface. On failure the
        // connection is closed so nothing stays held.
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            return ErrorCode.ErrCodeUSB_E_BASE;
        }
        // The fields are set only after every step succeeds, so a failed open leaves the earlier
        // state unchanged.
        mConnection = connection;
        mInterface = usbInterface;
        mInEndpoint = in;
        mOutEndpoint = out;
        return 0;
    }

    @Override
    public int open(BluetoothDevice bluetoothDevice) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int open(String portName, int baudrate) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int close() {
        if (mConnection != null) {
            // The interface is released before the connection closes. Nulling the connection makes
            // send and recv return -1 and turns a second close into a no-op.
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
        return 0;
    }

    /**
     * Sends buff in 64-byte packets, the last one zero padded; returns buff.length or -1.
     */
    @Override
    public int send(byte[] buff) {
        if (buff == null || mConnection == null) {
            return -1;
        }
        if (isDebug()) {
            Log.d(TAG, "send: " + ReaderLog.toHexString(buff, buff.length));
        }
        for (int off = 0; off < buff.length; off += PACKET_SIZE) {
            byte[] packet = new byte[PACKET_SIZE];
            // For example, 70 bytes go as two packets: bytes 0–63, then bytes 64–69 followed by 58
            // zeros. All 64 bytes are always sent.
            System.arraycopy(buff, off, packet, 0, Math.min(PACKET_SIZE, buff.length - off));
            if (mConnection.bulkTransfer(mOutEndpoint, packet, PACKET_SIZE, TIMEOUT_MS) < 0) {
                return -1;
            }
        }
        return buff.length;
    }

    /**
     * Reads 64-byte packets until at least min bytes have come (one packet for 0), padding
     * included; returns the count, or -1 when a packet does not come.
     */
    @Override
    public int recv(byte[] buff, int min) {
        if (buff == null || mConnection == null) {
            return -1;
        }
        int total = 0;
        byte[] packet = new byte[PACKET_SIZE];
        // The do-while reads at least one packet, even when min is 0.
        do {
            int len = mConnection.bulkTransfer(mInEndpoint, packet, PACKET_SIZE, TIMEOUT_MS);
            if (len < 0) {
                return -1;
            }
            // A packet larger than the remaining room is cut short. For example, with a 100-byte
            // buffer and min 100, the first packet gives 64 bytes and the second only 36.
            len = Math.min(len, buff.length - total);
            System.arraycopy(packet, 0, buff, total, len);
            total += len;
        } while (total < min && total < buff.length);
        if (isDebug()) {
            Log.d(TAG, "recv: " + ReaderLog.toHexString(buff, total));
        }
        return total;
    }

    @Override
    public int recv(byte[] buff) {
        // Passing min 0 reads exactly one packet.
        return recv(buff, 0);
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }
}
