package co.lujun.lmbluetoothsdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Replacement for the Bluetooth library's synchronous API, which no registry serves: an RFCOMM
 * serial-port socket to the device, over Android's BluetoothSocket.
 */
public class BluetoothApi {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** How long a read waits for the first byte. */
    private static final long READ_WAIT_MS = 2000;
    private static BluetoothApi instance;

    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    public static synchronized BluetoothApi getInstance() {
        if (instance == null) {
            instance = new BluetoothApi();
        }
        return instance;
    }

    public void sync_init() {
        sync_disconnect();
    }

    /** 0 when connected, negative when not. */
    public int sync_connect(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            in = socket.getInputStream();
            out = socket.getOutputStream();
            return 0;
        } catch (IOException | RuntimeException e) {
            sync_disconnect();
            return -1;
        }
    }

    public int sync_write(byte[] data) {
        try {
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** Up to len bytes that have come, or -1 when none came within the wait. */
    public int sync_read(byte[] buf, int len) {
        try {
            long deadline = System.currentTimeMillis() + READ_WAIT_MS;
            while (in.available() == 0) {
                if (System.currentTimeMillis() > deadline) {
                    return -1;
                }
                Thread.sleep(1);
            }
            return in.read(buf, 0, Math.min(len, in.available()));
        } catch (IOException | InterruptedException | RuntimeException e) {
            return -1;
        }
    }

    public void sync_disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        in = null;
        out = null;
    }
}
