/*
 * Contract for framed reader I/O: opening over a serial path, USB or Bluetooth, sending and
 * receiving Type A and Type B frames, toggling debug output, and exposing the transfer underneath.
 */
package com.evtator.plsy.reader.sdk.frame.intf;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

public interface IFrame {
    int open(String Dev, int Option);
    int open(UsbManager manager,UsbDevice usbDevice);
    int open(BluetoothDevice bluetoothDevice);
    int close();
    int typeBSendFrame(byte[] dat);
    int typeBRecvFrame(byte[] dat);
    int typeBRecvFrame(byte[] dat, boolean checksum);
    int typeASendFrame(byte[] dat);
    int typeARecvFrame(byte[] dat);
    public boolean isDebug();
    public void setDebug(boolean isDebug);
    public ITransfer getTrans();
}
