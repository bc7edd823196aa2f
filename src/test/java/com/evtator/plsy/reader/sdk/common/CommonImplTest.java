/*
 * Drives CommonImpl, the ID-card, SAM and Type A reader API, against the devices CardReader, whose
 * fields decide what the device answers. The reader is reached through a shadowed USB bulk device
 * or a shadowed Bluetooth socket. The tests check decoded fields, raw buffers and return codes.
 * Some tests change reader or card fields part way through, so that later replies carry faults or
 * report no card.
 */
package com.evtator.plsy.reader.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.frame.bt.BTFrameImpl;
import com.evtator.plsy.reader.sdk.frame.usb.USBFrameImpl;

import devices.CardReader;
import devices.Cards;
import devices.IdCard;
import devices.UsbBulkShadow;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CardReader reader = new CardReader();
    private final IdCard card = Cards.zhangSan();

    /**
     * Fills in the card, SAM id, Type A UID and block key before attaching, because the device
     * answers from these fields. Asserting that open returns 0 keeps a failed link from surfacing
     * later as a command error.
     */
    private CommonImpl overUsb() {
        reader.card = card;
        reader.samId = new byte[] {5, 1, 0, 0, 0x45, 0x5B, 0x34, 0x01, 0x39, 0x30, 0, 0, (byte) 0xB1, 0x68, (byte) 0xDE, 0x3A};
        reader.typeAUid = new byte[] {0x0A, 0x0B, 0x0C, 0x0D};
        reader.blockKey = new byte[] {1, 2, 3, 4, 5, 6};
        UsbDevice device = UsbBulkShadow.attach(context, 0x0400, 0xC35A, reader.usbDevice());
        USBFrameImpl frame = new USBFrameImpl();
        assertEquals(0, frame.open((UsbManager) context.getSystemService(Context.USB_SERVICE), device));
        CommonImpl impl = new CommonImpl();
        impl.setFrame(frame);
        return impl;
    }

    /**
     * Removes whatever USB device the test attached, so the next test attaches its own.
     */
    @After
    public void detach() {
        UsbBulkShadow.detach();
    }

    /**
     * Sex and nation stay as code strings here ("1", "03"), and the photo is compared as raw WLT
     * bytes, not as a bitmap.
     */
    private void assertZhangSan(Info.IDCardInfo info) {
        assertEquals("张三", info.name);
        assertEquals("1", info.sex);
        assertEquals("03", info.nation);
        assertEquals("19900101", info.birthDate);
        assertEquals("北京市东城区景山前街4号", info.address);
        assertEquals("11010119900101123X", info.idNumber);
        assertEquals("北京市公安局东城分局", info.issuingAuthority);
        assertEquals("20200101", info.validBegin);
        assertEquals("20400101", info.validEnd);
        assertArrayEquals(card.photo, info.wltPhoto);
    }

    @Test
    public void readsTheIdCardAndSamOverUsb() {
        CommonImpl impl = overUsb();
        byte[] buf = new byte[64];
        // Find and select return 1 on success, while the RTN_ calls return 0. Select leaves the
        // card's 8-byte serial at the start of buf.
        assertEquals(1, impl.SDT_FindIDCard(buf));
        assertEquals(1, impl.SDT_SelectIDCard(buf));
        assertArrayEquals(card.serialNumber, Arrays.copyOf(buf, 8));
        assertEquals(0, impl.RTN_Authenticate());

        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, impl.RTN_ReadBaseMsg(info));
        assertZhangSan(info);
        // A read without fingerprint gives an empty array, not null, so its length can be taken
        // directly.
        assertEquals(0, info.fingerprint.length);
        Info.IDCardInfo withFp = new Info.IDCardInfo();
        assertEquals(0, impl.RTN_ReadBaseFPMsg(withFp));
        assertZhangSan(withFp);
        assertArrayEquals(card.fingerprint, withFp.fingerprint);

        Info.MoreAddrInfo more = new Info.MoreAddrInfo();
        assertEquals(0, impl.RTN_ReadNewAppMsg(more));
        assertEquals(List.of("北京市西城区西长安街1号"), more.addresses);

        // After this call, a 12-character DN string sits at offset 8 of buf.
        assertEquals(0, impl.SDT_ReadIINSNDN(buf));
        assertEquals("DN0123456789", new String(buf, 8, 12));
        // 4 is the status a working reader gives here. GetSAMID returns the number of bytes it
        // wrote, 16.
        assertEquals(4, impl.SDT_GetSAMStatus());
        byte[] samId = new byte[16];
        assertEquals(16, impl.SDT_GetSAMID(samId));
        assertArrayEquals(reader.samId, samId);
        Info.SAMIDInfo samInfo = new Info.SAMIDInfo();
        assertEquals(0, impl.SDT_GetSAMIDToStr(samInfo));
        assertEquals("05.01-20208453-0000012345-0987654321", samInfo.samId);
    }

    @Test
    public void decodesRawMessagesAndPhotos() {
        CommonImpl impl = overUsb();
        // The base message takes a 1300-byte buffer, and the fingerprint variant below takes 2400.
        byte[] raw = new byte[1300];
        assertEquals(0, impl.SDT_ReadBaseMsg(raw));
        assertZhangSan(impl.DecodeBaseMsg(raw));
        Info.IDCardInfo info = new Info.IDCardInfo();
        impl.RTN_DecodeBaseMsg(raw, info);
        assertZhangSan(info);
        byte[] rawFp = new byte[2400];
        assertEquals(0, impl.SDT_ReadBaseFPMsg(rawFp));
        assertArrayEquals(card.fingerprint, impl.DecodeBaseFPMsg(rawFp).fingerprint);
        // lengths that run past the bytes given
        assertNull(impl.DecodeBaseMsg(Arrays.copyOf(raw, 500)));
        assertNull(impl.DecodeBaseFPMsg(raw));

        // A good WLT photo decodes to a 102 by 126 bitmap; ten zero bytes decode to null.
        Bitmap photo = impl.RTN_DecodeWlt(card.photo);
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());
        assertNull(impl.RTN_DecodeWlt(new byte[10]));
    }

    @Test
    public void runsTheTypeACommandsOverUsb() {
        CommonImpl impl = overUsb();
        byte[] buf = new byte[64];
        // The Type A calls return byte counts: 4 for the version text and 4 for the UID from both
        // search and ReadCID.
        assertEquals(4, impl.RTN_TypeAGetMcuVersion(buf));
        assertEquals("V1.0", new String(buf, 0, 4));
        assertEquals(0, impl.RTN_TypeACloseFieldStrength());
        assertEquals(4, impl.RTN_TypeASearch());
        assertEquals(4, impl.RTN_TypeAReadCID(buf));
        assertArrayEquals(reader.typeAUid, Arrays.copyOf(buf, 4));

        // Writes 4 bytes at page 4. The read from that page returns 16 bytes, and the first 4 are
        // the ones written.
        assertEquals(0, impl.RTN_TypeAWriteUltraLightCard((byte) 4, new byte[] {9, 8, 7, 6}));
        byte[] pages = new byte[16];
        assertEquals(16, impl.RTN_TypeAReadUltraLightCard((byte) 4, pages));
        assertArrayEquals(new byte[] {9, 8, 7, 6}, Arrays.copyOf(pages, 4));

        byte[] block = new byte[16];
        Arrays.fill(block, (byte) 0x5A);
        // A block written and then read with the reader's blockKey round-trips. Any other key
        // makes the read return -9.
        assertEquals(0, impl.RTN_TypeAWriteBlockEncy((byte) 1, (byte) 0, (byte) 2, reader.blockKey, block));
        byte[] read = new byte[16];
        assertEquals(0, impl.RTN_TypeAReadBlockEncy((byte) 1, (byte) 0, (byte) 2, reader.blockKey, read));
        assertArrayEquals(block, read);
        assertEquals(-9, impl.RTN_TypeAReadBlockEncy((byte) 1, (byte) 0, (byte) 2, new byte[6], read));

        // Activation returns 5. An UPDATE BINARY (D6) of 3 bytes at offset 2 returns only the
        // 2-byte status word. A READ BINARY (B0) of those 3 bytes returns the data plus 90 00, 5
        // bytes. A 16-byte read into a 4-byte buffer gives -12.
        assertEquals(5, impl.RTN_TypeACpuActive());
        assertEquals(2, impl.RTN_TypeACpuAPDU(new byte[] {0, (byte) 0xD6, 0, 2, 3, 0x11, 0x22, 0x33}, buf));
        assertEquals(5, impl.RTN_TypeACpuAPDU(new byte[] {0, (byte) 0xB0, 0, 2, 3}, buf));
        assertArrayEquals(new byte[] {0x11, 0x22, 0x33, (byte) 0x90, 0}, Arrays.copyOf(buf, 5));
        assertEquals(-12, impl.RTN_TypeACpuAPDU(new byte[] {0, (byte) 0xB0, 0, 0, 16}, new byte[4]));
        // an APDU long enough that the frame's length byte is 0x80 or more
        reader.cpuFile = new byte[128];
        byte[] update = Cards.longUpdateApdu();
        assertEquals(2, impl.RTN_TypeACpuAPDU(update, buf));
        // Bytes 5 to 129 of the APDU, its 125 data bytes after the 5-byte header, must land at the
        // start of cpuFile.
        assertArrayEquals(Arrays.copyOfRange(update, 5, 130), Arrays.copyOf(reader.cpuFile, 125));
        assertEquals(0, impl.RTN_TypeACpuDeactive());
        // After deactivation, the B card serial read returns 8 bytes, the same serial that select
        // gave.
        assertEquals(8, impl.RTN_TypeAReadBCardCID(buf));
        assertArrayEquals(card.serialNumber, Arrays.copyOf(buf, 8));

        // On this frame, SAM power and plain block reads return NotSupported instead of talking to
        // the device.
        assertEquals(ErrorCode.ErrCodeCommon_E_NotSupported, impl.RTN_SetSAMPower(1));
        assertEquals(ErrorCode.ErrCodeCommon_E_NotSupported, impl.RTN_TypeAReadBlock((byte) 0, (byte) 0, buf));
    }

    @Test
    public void readerFaultsReachTheCaller() {
        CommonImpl impl = overUsb();
        // The faults last one reply each. The header fault is reported, and the very next status
        // call succeeds with 4.
        reader.breakChecksum = true;
        assertEquals(ErrorCode.ErrCodeCommon_E_ChecksumErr, impl.RTN_TypeASearch());
        reader.breakHeader = true;
        assertEquals(ErrorCode.ErrCodeCommon_E_CheckHeaderFail, impl.SDT_GetSAMStatus());
        assertEquals(4, impl.SDT_GetSAMStatus());

        // With no card, find returns 0, authenticate fails with FindBCardFail and the base read
        // fails with ReadBCardFail.
        card.present = false;
        assertEquals(0, impl.SDT_FindIDCard(new byte[64]));
        assertEquals(ErrorCode.ErrCodeCommon_E_FindBCardFail, impl.RTN_Authenticate());
        assertEquals(ErrorCode.ErrCodeCommon_E_ReadBCardFail, impl.RTN_ReadBaseMsg(new Info.IDCardInfo()));
        // With no UID, the search reply is reported as abnormal.
        reader.typeAUid = null;
        assertEquals(ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal, impl.RTN_TypeASearch());
    }

    @Test
    public void readsTheIdCardOverBluetooth() throws Exception {
        reader.card = card;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // pump joins the socket's output sink and input feeder to the reader, so frame writes
        // reach it and its replies come back.
        reader.pump(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        BTFrameImpl frame = new BTFrameImpl();
        assertEquals(0, frame.open(device));
        CommonImpl impl = new CommonImpl();
        impl.setFrame(frame);
        Info.IDCardInfo info = new Info.IDCardInfo();
        assertEquals(0, impl.RTN_ReadBaseMsg(info));
        assertZhangSan(info);
        assertEquals(0, frame.close());
    }

    @Test
    public void writeLogLogsOnlyInDebug() {
        CommonImpl impl = new CommonImpl();
        impl.writeLog("quiet");
        impl.setDebug(true);
        impl.writeLog("heard");
        assertTrue(ShadowLog.getLogsForTag("ReaderLog").stream().noneMatch(l -> l.msg.equals("quiet")));
        assertTrue(ShadowLog.getLogsForTag("ReaderLog").stream().anyMatch(l -> l.msg.equals("heard")));
    }
}
