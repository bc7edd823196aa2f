/*
 * Frames and unframes reader packets over the transfer object in mTrans, which this class never
 * assigns; a subclass sets it, as the USB variant does in its constructor. Type A frames are 55
 * aa, a length byte, then that many bytes of payload ending in a checksum. Type B frames are the
 * five-byte header, a big-endian two-byte length, then that many bytes ending in a checksum.
 * Senders build the whole frame in one ByteBuffer and pass it to mTrans.send in a single call.
 * Receivers collect and validate the header, loop on mTrans.recv until the declared length has
 * arrived, check the XOR, and copy the payload without its checksum byte into the caller's array.
 */
package com.evtator.plsy.reader.sdk.frame.common;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.frame.intf.IFrame;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
* @ClassName CommonFrameImpl
* @Description 帧的基础实现，定义了帧的格式：
* Type A
* 0x55 0xaa len byte0 ... byte(len-1)，末尾为异或校验码
* Type B
* 0xaa 0xaa 0xaa 0x96 0x69 两字节数据长度 data ... 校验码
*/
public class CommonFrameImpl implements IFrame {
    private static final String TAG = "CommonFrameImpl";
    /**
     * Size of the scratch array used for one recv call in the receive loops, so a single read
     * delivers at most 64 bytes.
     */
    protected static final int REPORT_SIZE = 64;
    protected ITransfer mTrans;
    /**
     * Timeout in milliseconds, used both by recvSomeLengthData for the header and by each
     * receiver's body loop, so a frame can take up to twice this in total.
     */
    protected final long TimeoutToRead = 2000;
    
    protected static final byte[] TypeAHeader = new byte[] { (byte)0x55, (byte)0xaa };
    protected static final byte[] TypeBHeader = new byte[] { (byte)0xaa, (byte)0xaa, (byte)0xaa, (byte)0x96, (byte)0x69 };
    protected static final int TypeBDataLenSize = 2;
    /**
     * setDebug also pushes this flag to the transfer; it gates the open logging and writeLog.
     */
    protected boolean isDebug = false;
    /**
     * 打开设备，串口
     */
    @Override
    public int open(String Dev, int Option) {
        if (isDebug) {
            Log.d(TAG, "To openDevice(" + Dev + "," + Option + ")");
        }
        // The result comes straight from the transfer; this layer only adds logging around it.
        int ret = mTrans.open(Dev, Option);
        if (isDebug) {
            Log.d(TAG, "openDevice ret=" + ret);
        }
        return ret;
    }

    /**
     * 打开设备，USB
     */
    @Override
    public int open(UsbManager manager, UsbDevice device) {
        return mTrans.open(manager, device);
    }

    /**
     * 打开设备, Bluetooth
     */
    @Override
    public int open(BluetoothDevice device) {
        return mTrans.open(device);
    }

    /**
     * 关闭设备
     */
    @Override
    public int close() {
        return mTrans.close();
    }

    /**
     * The message reaches the shared reader log only while debug is on; otherwise it is dropped.
     */
    public void writeLog(String msg) {
        if (isDebug()) {
            ReaderLog.getInstance().writeLog(msg);
        }
    }
    /**
     * 接收并拼包，超时为2s
     */
    private int recvSomeLengthData(byte[] data, int dataLen) {
        // The 2 s limit covers the whole frame, not one recv call.
        int totalRecvLen = 0;
        // The clock starts once per call, so slow trickling reads still end after about
        // TimeoutToRead ms.
        long startTime = SystemClock.elapsedRealtime();
        do {
            int recvLen = 0;
            // Each recv gets a new array of dataLen bytes, so one call returns at most dataLen
            // bytes; copyLen then drops anything past the space left in data.
            byte[] recvData = new byte[dataLen];
            recvLen = mTrans.recv(recvData);
            if (recvLen > 0) {
                // append data
                int copyLen = Math.min(recvLen, data.length - totalRecvLen);
                System.arraycopy(recvData, 0, data, totalRecvLen, copyLen);
                totalRecvLen += copyLen;
            }
            // The total can exceed dataLen: with dataLen 7 and reads of 4 then 5 bytes into a
            // 64-byte data array, 9 is returned, so callers must treat the extra bytes as body
            // already received.
            if (totalRecvLen >= dataLen) {
                return totalRecvLen;
            }
            // 接收出错退出
            if (recvLen == -1) {
                // A transfer error returns the partial count, which callers then reject as a short
                // header.
                return totalRecvLen;
            }
        } while ((SystemClock.elapsedRealtime() - startTime) <= TimeoutToRead);

        // 超时退出
        return ErrorCode.ErrCodeCommon_E_WaitResponseTimeOut;
    }


    /**
     * 计算校验码
     *
     * @param sendData
     *            传人的数据
     * @param offset
     *            起始下标
     * @param datalen
     *            数据长度
     * @return 校验码
     */
    protected byte CalcCheckSum(byte[] sendData, int offset, int datalen) {
        // XOR of every byte in the range; for example 55 ^ aa gives ff.
        byte checksum = 0x00;
        for (int i = 0; i < datalen; i++) {
            // Because the received checksum byte is included in the range, a good frame XORs to 0,
            // and that is what the receivers test.
            checksum ^= sendData[offset + i];
        }
        return checksum;
    }

    /**
     * 发送TypeB帧
     *
     * @param dat
     *            TypeB的具体数据和校验码
     * @return 成功返回发送的数据长度，失败返回-2
     */
    @Override
    public int typeBSendFrame(byte[] dat) {
        //写入数据
        int len = TypeBHeader.length + dat.length;
        // Only the header is prepended here; dat must already end with its checksum, since nothing
        // is appended.
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(TypeBHeader, 0, TypeBHeader.length);
        buffer.put(dat, 0, dat.length);
        len = mTrans.send(buffer.array());
        // A partial send is reported as a write failure rather than as a byte count.
        if (len < buffer.limit()) {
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
        // The base default verifies the checksum; the USB subclass overrides this default to skip
        // it.
        return typeBRecvFrame(dat, true);
    }

    /**
     * 接收TypeB帧
     *
     * @param dat
     *            接收到的数据存放在这里
     * @return 失败时返回负数
     */
    @Override
    public int typeBRecvFrame(byte[] dat, boolean checksum) {
          // rbuf has the caller's array length, so dat must be large enough for the header, length
          // bytes and body, not just the payload.
          ByteBuffer rbuf = ByteBuffer.allocate(dat.length);
  
          byte[] recvdat = new byte[REPORT_SIZE];
          int recvbytes = 0;
          int off = 0;
          // A timeout gives a negative count, which fails the header-length check below.
          recvbytes = this.recvSomeLengthData(recvdat, TypeBHeader.length + TypeBDataLenSize);
          recvbytes = Math.min(recvbytes, rbuf.capacity());
          if (recvbytes < TypeBHeader.length + TypeBDataLenSize) {
              return ErrorCode.ErrCodeCommon_E_ReadHeaderFail;
          }
          // Extra bytes from the header read stay in place, so off already counts part of the
          // body.
          System.arraycopy(recvdat, 0, rbuf.array(), off, recvbytes);
          off += recvbytes;
          byte[] rheader = new byte[TypeBHeader.length];
          rbuf.order(ByteOrder.BIG_ENDIAN);
          rbuf.get(rheader, 0, rheader.length);
          int dl = ByteBuffer.wrap(rheader).compareTo(ByteBuffer.wrap(TypeBHeader));
          if (dl != 0) {
              return ErrorCode.ErrCodeCommon_E_CheckHeaderFail;
          }
          // The two length bytes sit at positions 5 and 6, high byte first (00 0a gives 10);
          // getShort is signed, so a set top bit yields a negative length that the check below
          // rejects.
          int datalen = rbuf.getShort();
          // 数据长度小于0或超出缓冲区则返回错误
          if (datalen < 0 || TypeBHeader.length + TypeBDataLenSize + datalen > rbuf.capacity()) {
              return ErrorCode.ErrCodeCommon_E_DataLen;
          }
  
          // The timer restarts here, so the body gets its own full TimeoutToRead after the header.
          long startTime = SystemClock.uptimeMillis();
  
          // 循环接收数据
          while (off < (TypeBHeader.length + TypeBDataLenSize + datalen)) {
              // 超时退出
              long currentTime = SystemClock.uptimeMillis();
              long timeUsed = currentTime - startTime;
              if (timeUsed > TimeoutToRead) {
                  return ErrorCode.ErrCodeCommon_E_WaitResponseTimeOut;
              }
  
              // 接收数据
              recvbytes = mTrans.recv(recvdat);
              if (recvbytes <= 0) {
                  return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
              }
  
              // Copies are clipped to rbuf's capacity, so bytes beyond the frame buffer are
              // discarded.
              int copyLen = Math.min(recvbytes, rbuf.capacity() - off);
              System.arraycopy(recvdat, 0, rbuf.array(), off, copyLen);
  
              off += copyLen;
          }
  
          //  验证校验码
          if (checksum) {
              // The XOR runs over the two length bytes and all datalen body bytes, the checksum
              // byte included, and must come out 0.
              byte verify = CalcCheckSum(rbuf.array(), TypeBHeader.length, datalen + TypeBDataLenSize); // 计算校验码时包含两个字节的数据长度位
              if (verify != 0) {
                  return ErrorCode.ErrCodeCommon_E_ChecksumErr;
              }
          }
  
          // The last body byte is the checksum, so the payload is datalen - 1 bytes read from
          // position 7, where getShort left rbuf. For example, datalen 10 copies 9 bytes into dat
          // and returns 9, while datalen 0 copies nothing and returns -1.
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
     * @return 失败返回-2
     */
    @Override
    public int typeASendFrame(byte[] dat) {
        // dat[0] is read unsigned, so a length of 0x80 to 0xFF stays 128 to 255.
        int datLen = 0XFF & dat[0];
        // dat[0] itself goes out as the length byte. For dat {3, 10, 20} the frame is 55 aa 03 10
        // 20 plus the checksum, 2 + 3 + 1 = 6 bytes, so the wire length counts the payload plus
        // the checksum.
        int len = TypeAHeader.length + datLen + 1;
        ByteBuffer sbuf = ByteBuffer.allocate(len);
        sbuf.put(TypeAHeader);
        sbuf.put(dat, 0, datLen);
        // The checksum is the XOR of the header and all copied bytes, so the XOR of the whole sent
        // frame is 0.
        byte verify = CalcCheckSum(sbuf.array(), 0, TypeAHeader.length + datLen);
        sbuf.put(verify);
        int sendbytes = mTrans.send(sbuf.array());
        if (sendbytes < sbuf.limit()) {
            return ErrorCode.ErrCodeCommon_E_WriteDataFail;
        }
        return sendbytes;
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
        int l;
        int recvTotal;
        ByteBuffer rbuf = ByteBuffer.allocate(dat.length);
        // The header is read straight into rbuf, so any extra bytes it brings are already in place
        // for the body; a negative timeout code is returned unchanged.
        recvTotal = recvSomeLengthData(rbuf.array(), TypeAHeader.length + 1);
        if (recvTotal < 0) {
            return recvTotal;
        }

        byte[] rheader = new byte[TypeAHeader.length];
        rbuf.get(rheader, 0, rheader.length);
        ByteBuffer bb = ByteBuffer.wrap(rheader);
        int dl = bb.compareTo(ByteBuffer.wrap(TypeAHeader));
        if (dl != 0) {
            return ErrorCode.ErrCodeCommon_E_CheckHeaderFail;
        }
        // The length is read unsigned (0 to 255) and counts the payload bytes plus the checksum
        // byte.
        l = 0XFF & rbuf.get();
        if (TypeAHeader.length + 1 + l > rbuf.capacity()) {
            return ErrorCode.ErrCodeCommon_E_DataLen;
        }
        // 超时时间控制
        long startTime = SystemClock.uptimeMillis();
        // 循环接收数据
        while (recvTotal < (TypeAHeader.length + 1 + l)) {
            // 超时退出
            long currentTime = SystemClock.uptimeMillis();
            long timeUsed = currentTime - startTime;
            if (timeUsed > TimeoutToRead) {
                return ErrorCode.ErrCodeCommon_E_WaitResponseTimeOut;
            }

            // Each read takes at most REPORT_SIZE bytes and is clipped to the space left in rbuf.
            byte[] recvHsData = new byte[REPORT_SIZE];
            int recvHsSize = mTrans.recv(recvHsData);
            if (recvHsSize <= 0) {
                return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
            }
            int copyLen = Math.min(recvHsSize, rbuf.capacity() - recvTotal);
            System.arraycopy(recvHsData, 0, rbuf.array(), recvTotal, copyLen);
            recvTotal += copyLen;
        }

        // The check covers the header, the length byte and all l bytes, so the trailing checksum
        // cancels the rest to 0.
        byte verify = CalcCheckSum(rbuf.array(), 0, TypeAHeader.length + 1 + l);
        if (verify != 0) {
            return ErrorCode.ErrCodeCommon_E_ChecksumErr;
        }
        // For 55 aa 03 10 20 cs, l is 3 and the method returns 2, with dat receiving 10 20 from
        // position 3.
        l--;
        rbuf.get(dat, 0, l);
        return l;
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }

    @Override
    public void setDebug(boolean isDebug) {
        // This logs on every call, whatever the flag's value.
        Log.d(TAG, "setDebug " + isDebug);
        this.isDebug = isDebug;
        // If no transfer has been set yet, only this layer's flag changes.
        if (mTrans != null) {
            mTrans.setDebug(isDebug);
        }
    }

    @Override
    public ITransfer getTrans() {
        return mTrans;
    }
}
