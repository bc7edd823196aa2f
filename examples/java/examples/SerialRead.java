/*
 * Serves the card from a CardReader on one end of a SerialLine and reads it with SerialReader on
 * the host port. The steps are: open at 115200 baud, find and select the card, read the base
 * message into a raw buffer, decode it with Common.ParseBaseData, print the fields and close.
 */
package examples;

import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.serial.SerialReader;

import devices.CardReader;
import devices.Cards;
import devices.SerialLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reads the stand-in ID card through SerialReader on a serial line (a socat pty pair). */
@RunWith(RobolectricTestRunner.class)
public class SerialRead {
    @Test
    public void run() throws Exception {
        CardReader cardReader = new CardReader();
        cardReader.card = Cards.zhangSan();
        // Try-with-resources closes the line when the block ends, including when a step throws.
        try (SerialLine line = new SerialLine(cardReader)) {
            SerialReader reader = new SerialReader();
            System.out.println("openDevice(" + line.hostPort + "): " + reader.openDevice(line.hostPort, 115200));
            byte[] buf = new byte[64];
            // String concatenation evaluates left to right, so findIDCard runs before
            // selectIDCard, and both use buf.
            System.out.println("findIDCard: " + reader.findIDCard(buf) + ", selectIDCard: " + reader.selectIDCard(buf));
            // The buffer receives the whole reply, status bytes first, which is the layout
            // ParseBaseData expects.
            byte[] raw = new byte[1300];
            Info.IDCardInfo info = new Info.IDCardInfo();
            System.out.println("ReadBaseMsg: " + reader.ReadBaseMsg(raw) + ", decode: " + Common.ParseBaseData(raw, info));
            System.out.println("name: " + info.name + ", number: " + info.idNumber + ", address: " + info.address);
            System.out.println("closeDevice: " + reader.closeDevice());
        }
    }
}
