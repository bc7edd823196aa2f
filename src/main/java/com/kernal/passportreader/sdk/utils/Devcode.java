/*
 * Holds one mutable static devcode string that other code reads.
 */
package com.kernal.passportreader.sdk.utils;

public class Devcode {
    public static String devcode = "YOUR_DEVCODE";
}
