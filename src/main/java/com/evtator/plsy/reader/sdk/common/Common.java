package com.evtator.plsy.reader.sdk.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Decoding shared by every reader. A base message reply starts with three status bytes, then the
 * big-endian lengths of the text record and the photo (and the fingerprint), then those parts.
 */
public class Common {
    /** How a reader is authorised when it is opened. */
    public static AuthWay authWay = AuthWay.BY_MCUVERSION;

    /**
     * Every reply starts with three status bytes, so the lengths are read from offset 3.
     */
    private static final int STATUS_SIZE = 3;
    /**
     * Shortest text record accepted. The nine widths add up to 220, so slicing them stays inside
     * it.
     */
    private static final int TEXT_SIZE = 256;
    private static final int ADDRESS_SIZE = 70;
    /** Field widths in the text record: name, sex, nation, birth, address, number, authority, begin, end. */
    private static final int[] TEXT_WIDTHS = {30, 2, 4, 16, 70, 36, 30, 16, 16};

    /**
     * Unsigned big-endian 16 bits: bytes 0x01 0x00 give 256.
     */
    private static int length(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    private static String text(byte[] data, int offset, int len) {
        // trim drops every char up to U+0020, NUL padding included, so padded fields come out
        // bare.
        return new String(data, offset, len, StandardCharsets.UTF_16LE).trim();
    }

    private static int parse(byte[] data, Info.IDCardInfo info, boolean withFingerprint) {
        // 3 status bytes, then 2-byte text and photo lengths, plus a 2-byte fingerprint length: 7
        // or 9.
        int head = STATUS_SIZE + (withFingerprint ? 6 : 4);
        if (data == null || info == null || data.length < head) {
            return ErrorCode.ErrCodeCommon_E_DataLen;
        }
        int textLen = length(data, STATUS_SIZE);
        int photoLen = length(data, STATUS_SIZE + 2);
        int fpLen = withFingerprint ? length(data, STATUS_SIZE + 4) : 0;
        // Each length is at most 65535, so the int sum cannot overflow. Every declared part must
        // lie inside data.
        if (textLen < TEXT_SIZE || head + textLen + photoLen + fpLen > data.length) {
            return ErrorCode.ErrCodeCommon_E_DataLen;
        }
        String[] fields = new String[TEXT_WIDTHS.length];
        for (int i = 0, off = head; i < fields.length; off += TEXT_WIDTHS[i++]) {
            fields[i] = text(data, off, TEXT_WIDTHS[i]);
        }
        info.name = fields[0];
        info.sex = fields[1];
        info.nation = fields[2];
        info.birthDate = fields[3];
        info.address = fields[4];
        info.idNumber = fields[5];
        info.issuingAuthority = fields[6];
        info.validBegin = fields[7];
        info.validEnd = fields[8];
        int photoAt = head + textLen;
        // Copies, never null: a zero fpLen gives an empty fingerprint array.
        info.wltPhoto = Arrays.copyOfRange(data, photoAt, photoAt + photoLen);
        info.fingerprint = Arrays.copyOfRange(data, photoAt + photoLen, photoAt + photoLen + fpLen);
        return ErrorCode.SUCCESS;
    }

    public static int ParseBaseData(byte[] data, Info.IDCardInfo info) {
        return parse(data, info, false);
    }

    public static int ParseBaseFPData(byte[] data, Info.IDCardInfo info) {
        return parse(data, info, true);
    }

    /**
     * The result code is dropped; on failure info keeps its earlier values.
     */
    public static void RTN_DecodeBaseMsg(byte[] baseMsg, Info.IDCardInfo info) {
        ParseBaseData(baseMsg, info);
    }

    /** The decoded base message, or null when it does not decode. */
    public static Info.IDCardInfo DecodeBaseMsg(byte[] baseMsg) {
        Info.IDCardInfo info = new Info.IDCardInfo();
        return ParseBaseData(baseMsg, info) == ErrorCode.SUCCESS ? info : null;
    }

    public static Info.IDCardInfo DecodeBaseFPMsg(byte[] baseFpMsg) {
        Info.IDCardInfo info = new Info.IDCardInfo();
        return ParseBaseFPData(baseFpMsg, info) == ErrorCode.SUCCESS ? info : null;
    }

    /**
     * Decodes the 70-byte UTF-16LE addresses that follow the 2-byte length; empty slots are
     * skipped.
     */
    public static int parseMoreAddrInfo(Info.MoreAddrInfo info, byte[] msg, int len) {
        // len is taken as given, not read from the prefix. A trailing partial slot is ignored: len
        // 150 yields two 70-byte slots.
        if (len < 0 || 2 + len > msg.length) {
            return ErrorCode.ErrCodeCommon_E_DataLen;
        }
        // Cleared only after the length check, so a rejected call keeps the earlier addresses.
        info.addresses.clear();
        for (int off = 2; off + ADDRESS_SIZE <= 2 + len; off += ADDRESS_SIZE) {
            // NULs inside the text survive trim, so they are removed here.
            String address = text(msg, off, ADDRESS_SIZE).replace("\0", "");
            if (!address.isEmpty()) {
                info.addresses.add(address);
            }
        }
        return ErrorCode.SUCCESS;
    }

    /**
     * The 16-byte SAM ID as text: two version bytes, two reserved bytes, then three little-endian
     * numbers, e.g.
     * 05.01-20230101-0000012345-0987654321.
     */
    public static int parseSAMID(Info.SAMIDInfo info, byte[] samid) {
        if (samid == null || samid.length < 16) {
            return ErrorCode.ErrCodeCommon_E_DataLen;
        }
        long[] numbers = new long[3];
        for (int n = 0; n < 3; n++) {
            for (int i = 3; i >= 0; i--) {
                // i runs from 3 down, so the last byte is the most significant: 0x39 0x30 0x00
                // 0x00 gives 12345. A long keeps values above 2^31 positive.
                numbers[n] = (numbers[n] << 8) | (samid[4 + 4 * n + i] & 0xff);
            }
        }
        // Bytes 2 and 3 are not used. The widths are minimums, so a larger number makes the text
        // longer.
        info.samId = String.format("%02d.%02d-%08d-%010d-%010d", samid[0] & 0xff, samid[1] & 0xff,
                numbers[0], numbers[1], numbers[2]);
        return ErrorCode.SUCCESS;
    }
}
