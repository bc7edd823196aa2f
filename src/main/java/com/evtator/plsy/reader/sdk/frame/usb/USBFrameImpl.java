/*
 * USB variant of the frame layer: the constructor installs a USB transfer, and the overrides use
 * its two-argument recv, passing the header size on the first read and 0 on later reads. Unlike
 * the base class, the body loops have no timeout and end early only on a negative recv. A send
 * counts as successful on any non-negative result, and Type B checksum checking is off by default.
 * A Type A length byte of 0xff starts an open-ended read that stops after two failed reads in a
 * row.
 */
package com.evtator.plsy.reader.sdk.frame.usb;

import android.os.SystemClock;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.usb.USBTransferImpl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class USBFrameImpl extends CommonFrameImpl {
    private final int USB_REPORT_SIZE = REPORT_SIZE;
    private static final String TAG = "USBFrameImpl";
    public USBFrameImpl() {
        // Every frame call in this class goes through this transfer, so it must exist before open
        // or any send or receive.
        mTrans = new USBTransferImpl();
    }

    /**
     * 发送TypeB帧
     *
     * @param dat
     *            TypeB的具体数据和校验码
     * @return 成功返回发送的数据长度，dat为null返回-1，发送失败返回-2
     */
    @Override
    public int typeBSendFrame(byte[] dat) {
        if (dat == null) {
            return ErrorCode.ErrCodeCommon_E_ObjIsNull;
        }
        int len = TypeBHeader.length + dat.length;
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(TypeBHeader, 0, TypeBHeader.length);
        buffer.put(dat, 0, dat.length);
        len = mTrans.send(buffer.array());
        // Only a negative result counts as a failure, so a partial send returns its byte count.
        if (len < 0) {
            return ErrorCode.ErrCodeCommon_E_WriteDataFail;
        }
        return len;
    }

    /**
     * 接收TypeB帧
     *
     * @param dat
     *            接收到的数据存放在这里
     * @return 失败时返回负数
     */
    @Override
    public int typeBRecvFrame(byte[] dat) {
        // Unlike the base class, the one-argument form skips checksum verification.
        return typeBRecvFrame(dat, false);
    }

    @Override
    public int typeBRecvFrame(byte[] dat, boolean checksum) {

        ByteBuffer rbuf = ByteBuffer.allocate(dat.length);
        byte[] recvdat = new byte[USB_REPORT_SIZE];
        int recvbytes = 0;
        int off = 0;
        // Extra bytes beyond the header from this read are kept as the start of the body.
        recvbytes = mTrans.recv(recvdat, TypeBHeader.length + TypeBDataLenSize);
        if (recvbytes < 0) {
            return ErrorCode.ErrCodeCommon_E_ReadDataFail;
        }
        recvbytes = Math.min(recvbytes, rbuf.capacity());
        if (recvbytes < TypeBHeader.length + TypeBDataLenSize) {
            return ErrorCode.ErrCodeCommon_E_ReadHeaderFail;
        }
        System.arraycopy(recvdat, 0, rbuf.array(), off, recvbytes);
        off += recvbytes;
        byte[] rheader = new byte[TypeBHeader.length];
        rbuf.order(ByteOrder.BIG_ENDIAN);
        rbuf.get(rheader, 0, rheader.length);
        int dl = ByteBuffer.wrap(rheader).compareTo(ByteBuffer.wrap(TypeBHeader));
        if (dl != 0) {
            return ErrorCode.ErrCodeCommon_E_CheckHeaderFail;
        }
        int datalen = rbuf.getShort();
        if (datalen < 0 || TypeBHeader.length + TypeBDataLenSize + datalen > rbuf.capacity()) {
            return ErrorCode.ErrCodeCommon_E_DataLen;
        }
        // With no timer, this loop ends only when the frame is complete or recv goes negative;
        // zero-byte reads just repeat it.
        while (off < (TypeBHeader.length + TypeBDataLenSize + datalen)) {
            recvbytes = mTrans.recv(recvdat, 0);
            if (recvbytes < 0) {
                return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
            }
            int copyLen = Math.min(recvbytes, rbuf.capacity() - off);
            System.arraycopy(recvdat, 0, rbuf.array(), off, copyLen);
            off += copyLen;
        }
        if (checksum) {
            if ((TypeBHeader.length + TypeBDataLenSize + datalen) > off) {
                return ErrorCode.ErrCodeCommon_E_DataLen;
            }
            byte verify = CalcCheckSum(rbuf.array(), TypeBHeader.length, datalen + TypeBDataLenSize);
            if (verify != 0) {
                return ErrorCode.ErrCodeCommon_E_ChecksumErr;
            }
        }
        // This drops the checksum byte as the base class does: datalen 10 returns 9 bytes taken
        // from position 7.
        datalen--;
        if (datalen >= 0) {
            rbuf.get(dat, 0, datalen);
        }
        return datalen;
    }

    /**
     * 发送TypeA帧
     *
     * @param dat
     *            TypeA帧的格式，dat[0]存储长度，发送dat的前dat[0]个字节，校验码自动追加
     *
     * @return 成功返回0，失败返回-2
     */
    @Override
    public int typeASendFrame(byte[] dat) {
        int datLen = 0XFF & dat[0];
        ByteBuffer sbuf = ByteBuffer.allocate(TypeAHeader.length + datLen + 1);
        sbuf.put(TypeAHeader);
        sbuf.put(dat, 0, datLen);
        byte verify = CalcCheckSum(sbuf.array(), 0, TypeAHeader.length + datLen);
        sbuf.put(verify);

        int sendbytes = mTrans.send(sbuf.array());
        if (sendbytes < 0) {
            return ErrorCode.ErrCodeCommon_E_WriteDataFail;
        }
        // Success returns 0 rather than the byte count the base class gives.
        return 0;
    }

    /**
     * 接收TypeA帧
     *
     * @param dat
     *            存储接收到的数据
     *
     * @return 失败时返回负数
     */
    @Override
    public int typeARecvFrame(byte[] dat) {
        int i, l;
        int recvTotal;
        int head = TypeAHeader.length + 1;
        ByteBuffer rbuf = ByteBuffer.allocate(dat.length);
        byte[] recvdat = new byte[USB_REPORT_SIZE];
        // The first read asks for the two header bytes plus the length byte; any surplus is kept
        // as body.
        recvTotal = mTrans.recv(recvdat, head);
        if (recvTotal < 0) {
            return ErrorCode.ErrCodeCommon_E_ReadDataFail;
        }
        recvTotal = Math.min(recvTotal, rbuf.capacity());
        if (recvTotal < head) {
            return ErrorCode.ErrCodeCommon_E_ReadHeaderFail;
        }
        System.arraycopy(recvdat, 0, rbuf.array(), 0, recvTotal);
        byte[] rheader = new byte[TypeAHeader.length];
        rbuf.get(rheader, 0, rheader.length);
        int dl = ByteBuffer.wrap(rheader).compareTo(ByteBuffer.wrap(TypeAHeader));
        if (dl != 0) {
            return ErrorCode.ErrCodeCommon_E_CheckHeaderFail;
        }
        l = 0XFF & rbuf.get();
        if (TypeAHeader.length + 1 + l > rbuf.capacity()) {
            return ErrorCode.ErrCodeCommon_E_DataLen;
        }
        while (recvTotal < (TypeAHeader.length + 1 + l)) {
            int recvbytes = mTrans.recv(recvdat, 0);
            if (recvbytes < 0) {
                return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
            }
            int copyLen = Math.min(recvbytes, rbuf.capacity() - recvTotal);
            System.arraycopy(recvdat, 0, rbuf.array(), recvTotal, copyLen);
            recvTotal += copyLen;
        }
        // A length byte of 255 may be a cap rather than the true size, so reading continues past
        // the declared body.
        if (l == 0xff) {
            // 长度字节为0xff时实际数据可能更长，继续接收直到连续两次接收失败
            readMore:
            while (true) {
                // failNum resets on each outer pass, so any non-negative read clears it, even an
                // empty one; only a negative read, a 1 ms sleep, then a second negative read end
                // the loop.
                int failNum = 0;
                while (true) {
                    SystemClock.sleep(1);
                    int recvHsSize = mTrans.recv(recvdat, 0);
                    if (recvHsSize >= 0) {
                        // Once rbuf is full, copyLen is 0, so later data is discarded but still
                        // counts as a successful read.
                        int copyLen = Math.min(recvHsSize, rbuf.capacity() - recvTotal);
                        System.arraycopy(recvdat, 0, rbuf.array(), recvTotal, copyLen);
                        recvTotal += copyLen;
                        break;
                    }
                    if (failNum >= 1) {
                        // 去掉末尾补齐的0，得到有效数据长度
                        int padBytes = 0;
                        // Trailing zeros are trimmed only from index 258 upward, the end of a
                        // 255-byte body, so zeros inside the declared body are kept.
                        for (i = recvTotal - 1; i >= TypeAHeader.length + 255 + 1 && rbuf.array()[i] == 0; i--) {
                            padBytes++;
                        }
                        // Example: 320 bytes received with the last 20 zero gives l = 320 - 3 - 20
                        // = 297, so the checksum covers 300 bytes and 296 payload bytes are
                        // returned.
                        l = recvTotal - TypeAHeader.length - 1 - padBytes;
                        break readMore;
                    }
                    failNum++;
                }
            }
        }
        byte verify = CalcCheckSum(rbuf.array(), 0, TypeAHeader.length + 1 + l);

        if (verify != 0) {
            return ErrorCode.ErrCodeCommon_E_ChecksumErr;
        }
        // l - 1 payload bytes are copied from position 3; l of 0 returns -1 and copies nothing.
        l--;
        if (l >= 0) {
            rbuf.get(dat, 0, l);
        }
        return l;
    }
}
