package com.evtator.plsy.reader.sdk.common;

import android.util.Log;

/**
 * The SDK's shared log, written to Android's log.
 */
public class ReaderLog {
    private static final String TAG = "ReaderLog";
    /**
     * One shared instance, created when the class loads.
     */
    private static final ReaderLog instance = new ReaderLog();

    public static ReaderLog getInstance() {
        return instance;
    }

    public void writeLog(String msg) {
        Log.d(TAG, msg);
    }

    /** The first len bytes as upper-case hex pairs separated by spaces. */
    public static String toHexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        // Stops at the array's end when len exceeds it; a len of 0 or less gives an empty string.
        for (int i = 0; i < len && i < bytes.length; i++) {
            sb.append(String.format("%02X ", bytes[i]));
        }
        return sb.toString().trim();
    }
}
