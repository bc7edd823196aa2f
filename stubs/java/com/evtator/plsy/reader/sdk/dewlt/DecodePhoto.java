package com.evtator.plsy.reader.sdk.dewlt;

import android.graphics.Bitmap;

/**
 * Stand-in for the licensed WLT photo decoder, which no registry serves. It does not decode WLT:
 * it draws a 102x126 grey picture from the bytes, so that callers get a photo-sized Bitmap.
 */
public class DecodePhoto {
    private static final int WIDTH = 102;
    private static final int HEIGHT = 126;
    /** The size of an ID card's WLT photo. */
    private static final int WLT_SIZE = 1024;

    /** A 102x126 Bitmap drawn from wlt, or null for null or short input. */
    public static Bitmap RTN_DecodeWlt(byte[] wlt) {
        if (wlt == null || wlt.length < WLT_SIZE) {
            return null;
        }
        int[] pixels = new int[WIDTH * HEIGHT];
        for (int i = 0; i < pixels.length; i++) {
            int grey = wlt[i % WLT_SIZE] & 0xff;
            pixels[i] = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
        }
        return Bitmap.createBitmap(pixels, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }
}
