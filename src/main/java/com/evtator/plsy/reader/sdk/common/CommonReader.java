package com.evtator.plsy.reader.sdk.common;

import com.evtator.plsy.reader.sdk.frame.intf.IFrame;

/**
 * The card commands every reader understands, over whichever frame it is given. ID-card and SAM
 * commands go as type-B frames (command, parameter; the reply starts with three status bytes,
 * 0x90 ok, 0x9F card found). Type-A commands go as type-A frames of command, 0xFF and arguments;
 * the reply is 'V' 0xFF (done), 'q' 0xFF (refused), or the echoed command and 0xFF, the data and
 * a closing 0xFF.
 */
public class CommonReader {
    protected static final byte[] TypeAHeader = new byte[] { (byte)0x55, (byte)0xaa };
    private static final int STATUS_OK = 0x90;
    private static final int STATUS_CARD_FOUND = 0x9F;

    protected IFrame mFrame;
    private boolean is_debug = false;

    public void setFrame(IFrame frame) {
        mFrame = frame;
    }

    public void setIs_debug(boolean is_debug) {
        this.is_debug = is_debug;
    }

    /** Sends a type-B command and receives its reply into recv; returns the reply's length or a negative code. */
    private int typeBCommand(int cmd, int para, byte[] recv) {
        if (mFrame == null) {
            return ErrorCode.ErrCodeCommon_E_ObjIsNull;
        }
        // length 3 (command, parameter, check byte), then the check over length and data
        byte[] dat = { 0x00, 0x03, (byte) cmd, (byte) para, 0 };
        // The check byte is the XOR of the four bytes before it: 00^03^11^FF gives EE.
        dat[4] = (byte) (dat[0] ^ dat[1] ^ dat[2] ^ dat[3]);
        int ret = mFrame.typeBSendFrame(dat);
        if (ret < 0) {
            return ret;
        }
        ret = mFrame.typeBRecvFrame(recv);
        // A 1- or 2-byte reply lacks the status bytes that callers read at recv[2]. A 0 still
        // passes through, and callers then test a status byte the reply did not write.
        if (ret >= 0 && ret < 3) {
            return ErrorCode.ErrCodeCommon_E_DataLen;
        }
        // Replies are logged only with debug on.
        if (is_debug && ret > 0) {
            ReaderLog.getInstance().writeLog("typeB " + ReaderLog.toHexString(recv, ret));
        }
        return ret;
    }

    /** Copies the data after the status bytes into out, as far as it fits; returns the count copied. */
    private static int copyData(byte[] recv, int ret, byte[] out) {
        // ret - 3 data bytes follow the status bytes. A null or short out gets none or only part
        // of them.
        int len = out == null ? 0 : Math.min(ret - 3, out.length);
        if (len > 0) {
            System.arraycopy(recv, 3, out, 0, len);
        }
        return len;
    }

    public int GetSamStatus() {
        byte[] recv = new byte[64];
        int ret = typeBCommand(0x11, 0xFF, recv);
        if (ret < 0) {
            return ret;
        }
        // The status is in recv[2] and the SAM's own state in recv[3]. It is returned as 0..255,
        // so it cannot collide with a negative code.
        return (recv[2] & 0xff) == STATUS_OK && ret > 3 ? recv[3] & 0xff : ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }

    /** Reads the SAM ID into samId; returns the bytes read. */
    public int GetSamId(byte[] samId) {
        byte[] recv = new byte[64];
        int ret = typeBCommand(0x12, 0xFF, recv);
        if (ret < 0) {
            return ret;
        }
        // Returns the count copied, which is less than the reply's data when samId is short.
        return (recv[2] & 0xff) == STATUS_OK ? copyData(recv, ret, samId) : ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }

    /** A card command (0x20, para): 1 with its data in out when the status is okStatus, else 0. */
    private int cardCommand(int para, int okStatus, byte[] out) {
        byte[] recv = new byte[64];
        int ret = typeBCommand(0x20, para, recv);
        if (ret < 0) {
            return ret;
        }
        // Any other status gives 0, not a negative code; negative codes come only from the frame.
        if ((recv[2] & 0xff) != okStatus) {
            return 0;
        }
        // Returns 1 whether or not out could hold the data.
        copyData(recv, ret, out);
        return 1;
    }

    /** 1 when a card is found, 0 when none is. */
    public int findIDCard(byte[] atr) {
        return cardCommand(0x01, STATUS_CARD_FOUND, atr);
    }

    /** 1 when the card is selected, its serial number in snr; 0 when it is not. */
    public int selectIDCard(byte[] snr) {
        return cardCommand(0x02, STATUS_OK, snr);
    }

    /** Card authentication: find the card, then select it; 0 when both succeed. */
    public int Authenticate() {
        byte[] buf = new byte[64];
        int ret = findIDCard(buf);
        if (ret <= 0) {
            // A 0 becomes a specific error code; negative frame codes pass through unchanged.
            return ret < 0 ? ret : ErrorCode.ErrCodeCommon_E_FindBCardFail;
        }
        // buf is reused, so the ATR from the find is overwritten by the serial number.
        ret = selectIDCard(buf);
        if (ret <= 0) {
            return ret < 0 ? ret : ErrorCode.ErrCodeCommon_E_SelectBCardFail;
        }
        return ErrorCode.SUCCESS;
    }

    /** The card's IIN, serial and DN numbers, as this SDK's command 0x20 0x03 gives them. */
    public int getIDCardCID(byte[] cid) {
        byte[] recv = new byte[64];
        int ret = typeBCommand(0x20, 0x03, recv);
        if (ret < 0) {
            return ret;
        }
        if ((recv[2] & 0xff) != STATUS_OK) {
            return ErrorCode.ErrCodeCommon_E_ReadBCardFail;
        }
        copyData(recv, ret, cid);
        return ErrorCode.SUCCESS;
    }

    /** A whole-message read: the reply, status bytes first, lands in info; 0 on success. */
    private int readMessage(int para, byte[] info) {
        // The reply goes straight into the caller's info, so it must hold the whole message. The
        // status bytes stay in front for Common's parsers.
        int ret = typeBCommand(0x30, para, info);
        if (ret < 0) {
            return ret;
        }
        return (info[2] & 0xff) == STATUS_OK ? ErrorCode.SUCCESS : ErrorCode.ErrCodeCommon_E_ReadBCardFail;
    }

    public int ReadBaseMsg(byte[] info) {
        return readMessage(0x01, info);
    }

    public int ReadBaseFPMsg(byte[] info) {
        return readMessage(0x10, info);
    }

    /** The appended addresses behind their 2-byte big-endian length; returns the bytes put in content. */
    public int ReadNewAppMsg(byte[] content) {
        // 16 bytes of slack over content leave room for the status bytes.
        byte[] recv = new byte[content.length + 16];
        int ret = typeBCommand(0x30, 0x03, recv);
        if (ret < 0) {
            return ret;
        }
        if ((recv[2] & 0xff) != STATUS_OK) {
            return ErrorCode.ErrCodeCommon_E_ReadBCardFail;
        }
        // Clamped to content's room after the prefix. Content of 1024 bytes and a 500-byte reply
        // give len 497, prefix 0x01 0xF1.
        int len = Math.min(ret - 3, content.length - 2);
        content[0] = (byte) (len >> 8);
        content[1] = (byte) len;
        System.arraycopy(recv, 3, content, 2, len);
        return len + 2;
    }

    /** Sends command, 0xFF and args as a type-A frame; returns the reply's length in recv or a negative code. */
    private int typeACommand(int cmd, byte[] recv, byte... args) {
        if (mFrame == null) {
            return ErrorCode.ErrCodeCommon_E_ObjIsNull;
        }
        byte[] send = new byte[args.length + 3];
        // The length byte counts itself, the command and 0xFF: 4 args give 7. It is one byte, so
        // only lengths up to 255 fit.
        send[0] = (byte) send.length;
        send[1] = (byte) cmd;
        send[2] = (byte) 0xFF;
        System.arraycopy(args, 0, send, 3, args.length);
        int ret = mFrame.typeASendFrame(send);
        if (ret < 0) {
            return ret;
        }
        return mFrame.typeARecvFrame(recv);
    }

    /** A command answered 'V' 0xFF (0) or 'q' 0xFF (-9). */
    private int typeAStatus(int cmd, byte... args) {
        byte[] recv = new byte[64];
        int ret = typeACommand(cmd, recv, args);
        if (ret < 0) {
            return ret;
        }
        // Only the first two bytes are checked; anything else is a status error.
        if (ret >= 2 && recv[1] == (byte) 0xFF) {
            if (recv[0] == 'V') {
                return 0;
            }
            if (recv[0] == 'q') {
                return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
            }
        }
        return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }

    /** A command answered with its echo and data; the data goes to out, and its length is returned. */
    private int typeAData(int cmd, byte[] out, byte... args) {
        byte[] recv = new byte[300];
        int ret = typeACommand(cmd, recv, args);
        if (ret < 0) {
            return ret;
        }
        // The reply's length minus echo, 0xFF and closing byte: a 12-byte reply carries 9 data
        // bytes, copied from recv[2].
        if (ret >= 3 && recv[0] == (byte) cmd && recv[1] == (byte) 0xFF) {
            int len = ret - 3;
            if (out != null) {
                // A short out fails the whole call instead of truncating, unlike copyData on the
                // type-B side.
                if (out.length < len) {
                    return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
                }
                System.arraycopy(recv, 2, out, 0, len);
            }
            return len;
        }
        if (ret >= 2 && recv[0] == 'q' && recv[1] == (byte) 0xFF) {
            return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        }
        return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }

    /** The MCU version's length; version may be null. */
    public int typeAReadVersion(byte[] version) {
        return typeAData(0x40, version);
    }

    public int closeFieldStrength() {
        return typeAStatus(0x38, (byte) 0xFF);
    }

    /** Searches for a Mifare card; returns its card number's length. */
    public int typeAFindCard() {
        return typeAData(0x41, null);
    }

    public int typeAReadCID(byte[] cid) {
        return typeAData(0x42, cid);
    }

    /** Reads four Ultralight pages from page; returns the bytes read. */
    public int readMifareUL(byte page, byte[] data) {
        return typeAData(0x43, data, page);
    }

    /** Writes one 4-byte Ultralight page. */
    public int writeMifareUL(byte page, byte[] data) {
        // data needs at least 4 bytes; only the first four are sent.
        return typeAStatus(0x44, page, data[0], data[1], data[2], data[3]);
    }

    private static byte[] blockArgs(byte secNo, byte addr, byte blockNo, byte[] key, byte[] data) {
        // Sector, address, block and a 6-byte key: 9 bytes, plus 16 data bytes for a write. key
        // needs 6 bytes, data 16.
        byte[] args = new byte[9 + (data == null ? 0 : 16)];
        args[0] = secNo;
        args[1] = addr;
        args[2] = blockNo;
        System.arraycopy(key, 0, args, 3, 6);
        if (data != null) {
            System.arraycopy(data, 0, args, 9, 16);
        }
        return args;
    }

    /** Reads a 16-byte block with its 6-byte key; 0 on success. */
    public int ReadBlockEncy(byte secNo, byte addr, byte blockNo, byte[] key, byte[] data) {
        int ret = typeAData(0x45, data, blockArgs(secNo, addr, blockNo, key, null));
        // The data length is dropped; success is reported as 0.
        return ret < 0 ? ret : 0;
    }

    public int WriteBlockEncy(byte secNo, byte addr, byte blockNo, byte[] key, byte[] data) {
        return typeAStatus(0x46, blockArgs(secNo, addr, blockNo, key, data));
    }

    /** Activates a CPU card; returns the length of its answer to select. */
    public int CPUCardActive() {
        return typeAData(0x47, null);
    }

    public int CPUCardAPDU(byte[] apduIn, byte[] apduOut) {
        // apduIn goes out as the arguments after 0xFF; the reply data lands in apduOut.
        return typeAData(0x48, apduOut, apduIn);
    }

    public int CPUCardDeactive() {
        return typeAStatus(0x49);
    }

    /** A type-B card's ID read through the type-A side. */
    public int getCIDByACardCMD(byte[] cid) {
        return typeAData(0x4A, cid);
    }
}
