package com.evtator.plsy.reader.sdk.transfer.intf;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * A byte transport under a frame: serial, USB or Bluetooth. Negative returns are errors.
 */
public interface ITransfer {
    /**
     * Each implementation supports one open and returns a not-supported code from the others.
     */
    int open(BluetoothDevice bluetoothDevice);
    int open(UsbManager usbManager, UsbDevice usbDevice);
    int open(String portName, int baudrate);
    int close();
    int send(byte[] buff);
    /**
     * The second argument is not read alike: the USB transport takes it as a minimum byte count,
     * the serial one ignores it.
     */
    int recv(byte[] buff, int timeOutMs);
    int recv(byte[] buff);
    boolean isDebug();
    void setDebug(boolean debug);
}
