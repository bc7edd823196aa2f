/*
 * Fixture data for the card-reader tests: a fully filled ID card and a long UPDATE BINARY command.
 */
package devices;

import java.util.Arrays;

/** The ID card the tests read. */
public class Cards {
    public static IdCard zhangSan() {
        IdCard card = new IdCard();
        card.name = "张三";
        card.sex = "1";
        card.nation = "03";
        card.birth = "19900101";
        card.address = "北京市东城区景山前街4号";
        card.number = "11010119900101123X";
        card.authority = "北京市公安局东城分局";
        card.validBegin = "20200101";
        card.validEnd = "20400101";
        card.photo = new byte[1024];
        card.fingerprint = new byte[1024];
        // Photo byte i is (i * 7 + 1) cut to 8 bits, so i = 37 gives 260, stored as 4. Fingerprint
        // bytes run 0 to 255 four times.
        for (int i = 0; i < 1024; i++) {
            card.photo[i] = (byte) (i * 7 + 1);
            card.fingerprint[i] = (byte) i;
        }
        card.serialNumber = new byte[] {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
        card.dn = "DN0123456789";
        card.appendedAddresses = new String[] {"北京市西城区西长安街1号"};
        return card;
    }

    /** An UPDATE BINARY of 125 bytes, long enough that a frame's length byte is 0x80 or more. */
    public static byte[] longUpdateApdu() {
        // 5 header bytes plus 125 data bytes gives 130. Bytes 0, 2 and 3 stay 0, so the write
        // starts at offset 0.
        byte[] update = new byte[130];
        update[1] = (byte) 0xD6;
        update[4] = 125;
        Arrays.fill(update, 5, 130, (byte) 0x3C);
        return update;
    }
}
