/*
 * Bluetooth transport behind ITransfer, built on the lmbluetoothsdk BluetoothApi singleton's
 * synchronous calls. open initialises and connects to a device, and send and recv pass byte
 * buffers straight to sync_write and sync_read. close disconnects and drops the reference, which
 * makes send and recv fail until open runs again. The USB and serial-port open variants always
 * report not supported.
 */
package com.evtator.plsy.reader.sdk.transfer.bt;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import co.lujun.lmbluetoothsdk.BluetoothApi;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

public class BTTransferImpl implements ITransfer {
    private static final String TAG = "BTTransferImpl";

    private BluetoothApi mBluetoothApi;
    private boolean isDebug = false;

    @Override
    public int open(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null){
            return ErrorCode.ErrCodeCommon_E_ObjIsNull;
        }

        mBluetoothApi = BluetoothApi.getInstance();
        mBluetoothApi.sync_init();

        // Any nonzero connect result is collapsed to ErrCodeCommon_E_OPEN_FAIL, so the library's
        // own code is not passed on.
        int ret = mBluetoothApi.sync_connect(bluetoothDevice);

        if (ret != 0){
            ret = ErrorCode.ErrCodeCommon_E_OPEN_FAIL;
        }
        return ret;
    }

    @Override
    public int open(UsbManager usbManager, UsbDevice usbDevice) {
         return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int open(String portName, int baudrate) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int close() {
        // Clearing mBluetoothApi is what makes later send and recv calls return
        // ErrCodeCommon_E_ObjIsNull. close returns 0 even if nothing was open.
        if (mBluetoothApi != null){
            mBluetoothApi.sync_disconnect();
            mBluetoothApi = null;
        }

        return 0;
    }

    @Override
    public int send(byte[] buff) {
        if (buff == null || mBluetoothApi == null) {
            return ErrorCode.ErrCodeCommon_E_ObjIsNull;
        }

        if (isDebug()) {
            Log.d(TAG,"send: "+ReaderLog.toHexString(buff,buff.length));
        }

        // The library's write result is returned as is, with no mapping to ErrorCode values.
        return mBluetoothApi.sync_write(buff);
    }

    @Override
    public int recv(byte[] buff, int timeOutMs) {
        if (buff == null || mBluetoothApi == null) {
            return ErrorCode.ErrCodeCommon_E_ObjIsNull;
        }

        // timeOutMs is not used here. The read asks for up to buff.length bytes, and only a
        // positive byte count is logged.
        int ret = mBluetoothApi.sync_read(buff,buff.length);

        if (isDebug() && ret > 0){
            Log.d(TAG,"recv: "+ReaderLog.toHexString(buff,ret));
        }

        return ret;
    }

    @Override
    public int recv(byte[] buff) {
        return recv(buff,0);
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public void writeLog(String strMessage) {
        // Messages go to the shared ReaderLog instance, and only while debug is on.
        if(isDebug()) {
            ReaderLog.getInstance().writeLog(strMessage);
        }
    }
}
