package devices;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Test stand-in: a second-generation ID card built from the caller's data. It answers the
 * native engine stand-in's APDUs (GET SN, GET DN, READ of file 1 text record, 2 photo,
 * 3 fingerprint), over NFC as the INfcTag behind an NfcB tag, and over the OTG USB reader.
 */
public class IdCard {
    public String name = "", sex = "", nation = "", birth = "", address = "", number = "";
    public String authority = "", validBegin = "", validEnd = "";
    public byte[] photo = new byte[0], fingerprint = new byte[0];
    public byte[] serialNumber = new byte[8];
    public String dn = "";
    /** Addresses appended after issue, each a 70-byte UTF-16LE slot on the card. */
    public String[] appendedAddresses = {};
    /** False when the card has left the field. */
    public boolean present = true;

    /** The 256-byte UTF-16LE text record. */
    public byte[] textRecord() {
        return utf16(new String[] {name, sex, nation, birth, address, number, authority, validBegin, validEnd, "", "", "", "", ""},
                new int[] {30, 2, 4, 16, 70, 36, 30, 16, 16, 18, 4, 6, 2, 6});
    }

    /** Each text as UTF-16LE, space-padded to its width. */
    static byte[] utf16(String[] fields, int[] widths) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i++) {
            byte[] text = fields[i].getBytes(StandardCharsets.UTF_16LE);
            byte[] field = new byte[widths[i]];
            for (int j = 0; j < field.length; j++) {
                field[j] = j < text.length ? text[j] : (byte) (j % 2 == 0 ? ' ' : 0);
            }
            out.write(field, 0, field.length);
        }
        return out.toByteArray();
    }

    public byte[] answer(byte[] apdu) {
        byte[] data;
        if (apdu.length == 5 && apdu[0] == 0x00 && apdu[1] == 0x36) {
            data = serialNumber;
        } else if (apdu.length == 5 && apdu[0] == (byte) 0x80 && apdu[1] == (byte) 0xCA) {
            data = dn.getBytes(StandardCharsets.US_ASCII);
        } else if (apdu.length == 5 && apdu[0] == (byte) 0x80 && apdu[1] == (byte) 0xB0 && apdu[2] >= 1 && apdu[2] <= 3) {
            byte[] file = apdu[2] == 1 ? textRecord() : apdu[2] == 2 ? photo : fingerprint;
            int from = Math.min(file.length, apdu[3] * (apdu[4] & 0xff));
            data = Arrays.copyOfRange(file, from, Math.min(file.length, from + (apdu[4] & 0xff)));
        } else {
            return new byte[] {0x6D, 0x00};
        }
        byte[] answer = Arrays.copyOf(data, data.length + 2);
        answer[data.length] = (byte) 0x90;
        return answer;
    }

    /** What a reader activity gets when the card is tapped: an NfcB tag backed by this card. */
    public Intent nfcIntent() {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] {INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive":
                            return present ? new TransceiveResult(0, answer((byte[]) args[1]))
                                    : new TransceiveResult(2, null);
                        case "isTagUpToDate":
                        case "isPresent":
                            return present;
                        default:
                            Class<?> type = method.getReturnType();
                            return type == int.class ? 0 : type == boolean.class ? false : null;
                    }
                });
        Bundle nfcB = new Bundle();
        nfcB.putByteArray("appdata", new byte[4]);
        nfcB.putByteArray("protinfo", new byte[3]);
        Tag tag = new Tag(serialNumber, new int[] {TagTechnology.NFC_B}, new Bundle[] {nfcB}, 1, 1L, service);
        // Robolectric's connect() does not record the connected technology, which transceive checks.
        tag.setConnectedTechnology(TagTechnology.NFC_B);
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** The OTG reader, VID 1306 PID 20763: 64-byte packets [length, APDU] in, [length, answer] out. */
    public UsbBulkShadow.BulkDevice otgReader() {
        return new UsbBulkShadow.PacketDevice() {
            @Override
            public int fromHost(byte[] buf, int len) {
                byte[] apdu = Arrays.copyOfRange(buf, 1, 1 + (buf[0] & 0xff));
                byte[] answer = present ? answer(apdu) : new byte[0];
                byte[] packet = new byte[64];
                packet[0] = (byte) answer.length;
                System.arraycopy(answer, 0, packet, 1, Math.min(63, answer.length));
                if (present) {
                    packets.add(packet);
                }
                return len;
            }
        };
    }
}
