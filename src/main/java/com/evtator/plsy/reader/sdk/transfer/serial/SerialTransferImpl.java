package com.evtator.plsy.reader.sdk.transfer.serial;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;
import com.fazecast.jSerialComm.SerialPort;

/**
 * Serial transport, 8N1 at the given rate; only open(String, int) is supported, the USB and
 * Bluetooth opens return -15.
 */
public class SerialTransferImpl implements ITransfer {
    private static final String TAG = "SerialTransferImpl";
    /**
     * How long a read waits for the first byte; the frame's own deadline restarts on every pass,
     * so the transport ends a silent wait itself.
     */
    private static final int READ_WAIT_MS = 2000;

    private SerialPort mPort;
    private boolean isDebug = false;

    @Override
    public int open(String portName, int baudrate) {
        try {
            SerialPort port = SerialPort.getCommPort(portName);
            port.setComPortParameters(baudrate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
            // Semi-blocking: a read returns once some bytes are there, or with nothing after
            // READ_WAIT_MS.
            port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, READ_WAIT_MS, 0);
            // mPort is set only after openPort succeeds, so a failed open leaves it as it was.
            if (!port.openPort()) {
                return ErrorCode.ErrCodeCommon_E_OPEN_FAIL;
            }
            mPort = port;
            return 0;
        } catch (RuntimeException e) {
            return ErrorCode.ErrCodeCommon_E_OPEN_FAIL;
        }
    }

    @Override
    public int open(UsbManager usbManager, UsbDevice usbDevice) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int open(BluetoothDevice bluetoothDevice) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int close() {
        if (mPort != null) {
            mPort.closePort();
            // Cleared so a second close does nothing.
            mPort = null;
        }
        return 0;
    }

    /** Writes all of buff; returns its length, or -1. */
    @Override
    public int send(byte[] buff) {
        if (buff == null || mPort == null) {
            return -1;
        }
        if (isDebug()) {
            Log.d(TAG, "send: " + ReaderLog.toHexString(buff, buff.length));
        }
        for (int off = 0; off < buff.length; ) {
            // A write may be partial; the loop resumes at off until all of buff is out.
            int n = mPort.writeBytes(buff, buff.length - off, off);
            if (n < 0) {
                return -1;
            }
            off += n;
        }
        return buff.length;
    }

    /** What has come, up to buff.length; -1 when nothing came within the wait. */
    @Override
    public int recv(byte[] buff, int timeOutMs) {
        if (buff == null || mPort == null) {
            return -1;
        }
        // timeOutMs is not used; READ_WAIT_MS governs. The count may be a fraction of a frame.
        int n = mPort.readBytes(buff, buff.length);
        // Both a timeout (0) and a port error give -1.
        if (n <= 0) {
            return -1;
        }
        if (isDebug()) {
            Log.d(TAG, "recv: " + ReaderLog.toHexString(buff, n));
        }
        return n;
    }

    @Override
    public int recv(byte[] buff) {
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
