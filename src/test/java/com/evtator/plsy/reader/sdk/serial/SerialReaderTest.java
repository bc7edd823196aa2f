/*
 * Runs SerialReader and SerialFrameImpl over a SerialLine joined to a CardReader, opening the host
 * port at 115200. Each test gets a fresh card and line. Afterwards the device is closed (asserting
 * 0), the line is closed, and the static Common.authWay is put back to BY_MCUVERSION, because one
 * test changes it and the value would carry into later tests.
 */
package com.evtator.plsy.reader.sdk.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.frame.serial.SerialFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

import devices.CardReader;
import devices.Cards;
import devices.SerialLine;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialReaderTest {
    private final CardReader cardReader = new CardReader();
    private final SerialReader reader = new SerialReader();
    private SerialLine line;

    @Before
    public void connect() throws Exception {
        cardReader.card = Cards.zhangSan();
        line = new SerialLine(cardReader);
    }

    @After
    public void disconnect() throws Exception {
        assertEquals(0, reader.closeDevice());
        line.close();
        Common.authWay = AuthWay.BY_MCUVERSION;
    }

    @Test
    public void opensOnTheMcuVersionAndReadsTheIdCard() {
        // Open returns 0 once the reader answers. Find and select return 1, and
        // Common.ParseBaseData turns the 1300 raw bytes into fields.
        assertEquals(0, reader.openDevice(line.hostPort, 115200));
        byte[] buf = new byte[64];
        assertEquals(1, reader.findIDCard(buf));
        assertEquals(1, reader.selectIDCard(buf));
        byte[] raw = new byte[1300];
        assertEquals(0, reader.ReadBaseMsg(raw));
        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, Common.ParseBaseData(raw, info));
        assertEquals("张三", info.name);
        assertEquals("11010119900101123X", info.idNumber);
        assertEquals("20400101", info.validEnd);
    }

    @Test
    public void openRefusesUnknownModelsAndMissingPorts() {
        // With no port, the error depends on the auth way: -103 for BY_DEVMODEL, -106 for
        // BY_MCUVERSION.
        Common.authWay = AuthWay.BY_DEVMODEL;
        assertEquals(-103, reader.openDevice("/nonexistent/port", 115200));
        Common.authWay = AuthWay.BY_MCUVERSION;
        assertEquals(-106, reader.openDevice("/nonexistent/port", 115200));
    }

    @Test
    public void receiveTimesOutWhenReadsKeepComingBackEmpty() {
        // Kept in an array so the proxy lambda can change the count.
        int[] reads = {0};
        // each read takes 10 ms and brings nothing; after 10 s of them the line fails
        ITransfer quiet = (ITransfer) Proxy.newProxyInstance(ITransfer.class.getClassLoader(),
                new Class<?>[] {ITransfer.class}, (proxy, method, args) -> {
                    SystemClock.sleep(10);
                    // Answers 0 for the first 999 calls and -1 from the 1000th call on, whichever
                    // ITransfer method is called.
                    return ++reads[0] < 1000 ? 0 : -1;
                });
        // The instance initializer puts the proxy in mTrans directly, so no port is opened.
        SerialFrameImpl frame = new SerialFrameImpl() {
            {
                mTrans = quiet;
            }
        };
        // -3 is the code typeARecvFrame gives once the reads stay empty.
        assertEquals(-3, frame.typeARecvFrame(new byte[64]));
    }

    @Test
    public void samPowerRfFieldAndPsamCalls() {
        assertEquals(0, reader.openDevice(line.hostPort, 115200));
        // The RF field can be closed. SAM power accepts 1 and 0, and 2 is refused with -10.
        assertEquals(0, reader.closeFieldStrength());
        assertEquals(0, reader.setSAMPower(1));
        assertEquals(0, reader.setSAMPower(0));
        assertEquals(-10, reader.setSAMPower(2));

        byte[] atr = new byte[32];
        // Returns the ATR length, 7, and the bytes match psamAtr. A 4-byte buffer is too small and
        // gives -12.
        assertEquals(7, reader.PSAMReadATR((byte) 1, (byte) 0, (byte) 0, atr));
        assertArrayEquals(cardReader.psamAtr, Arrays.copyOf(atr, 7));
        assertEquals(-12, reader.PSAMReadATR((byte) 1, (byte) 0, (byte) 0, new byte[4]));
        byte[] out = new byte[16];
        // Same pattern as a CPU card: the 2-byte update returns only the status word, and reading
        // those 2 bytes back returns 4, the data plus 90 00.
        assertEquals(2, reader.PSAMSendCMD((byte) 1, new byte[] {0, (byte) 0xD6, 0, 4, 2, 0x77, 0x66}, out));
        assertEquals(4, reader.PSAMSendCMD((byte) 1, new byte[] {0, (byte) 0xB0, 0, 4, 2}, out));
        assertArrayEquals(new byte[] {0x77, 0x66, (byte) 0x90, 0}, Arrays.copyOf(out, 4));
        // an APDU long enough that the frame's length byte is 0x80 or more
        cardReader.psamFile = new byte[128];
        byte[] update = Cards.longUpdateApdu();
        assertEquals(2, reader.PSAMSendCMD((byte) 1, update, out));
        assertArrayEquals(Arrays.copyOfRange(update, 5, 130), Arrays.copyOf(cardReader.psamFile, 125));
        // The first power-off returns 0. Once the PSAM is off, both a second power-off and any
        // command return -9.
        assertEquals(0, reader.PSAMPowerOff((byte) 1));
        assertEquals(-9, reader.PSAMPowerOff((byte) 1));
        assertEquals(-9, reader.PSAMSendCMD((byte) 1, new byte[] {0, (byte) 0xB0, 0, 0, 2}, out));
    }
}
