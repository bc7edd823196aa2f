/*
 * Appends lines to a fixed file on external storage through one shared stream opened on first use.
 */
package com.torvibex.baomingyi;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class logTest {
	private static OutputStream fosto;
	public static void log(String logg){
    	// If opening fails the field stays null, so this call writes nothing and the next call
    	// tries again.
    	if(fosto == null){
    		try {
    			fosto = new FileOutputStream("/sdcard/readCard.txt");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				fosto = null;
			}
    	}
    	if(fosto != null){
    		try {
    			byte[] bytes = logg.getBytes();
    			fosto.write(bytes, 0, bytes.length);
    			fosto.write("\r\n".getBytes(),0, "\r\n".length());
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
}
