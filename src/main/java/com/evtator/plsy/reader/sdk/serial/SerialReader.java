/*
 * Serial-port reader that sends commands through a SerialFrameImpl held in the inherited mFrame.
 * openDevice checks the configured Common.authWay before or after opening the port, and
 * closeDevice shuts both the port and the debug log file. Each command method follows the same
 * exchange: fill a send buffer with a length byte, a command byte, 0xFF and parameters; call
 * typeASendFrame then typeARecvFrame; and turn the reply's leading bytes into 0, a data length or
 * an ErrorCode. Any negative value from the frame layer is returned unchanged.
 */
package com.evtator.plsy.reader.sdk.serial;

import android.util.Log;

import com.evtator.plsy.device.sdk.DeviceInfo;
import com.evtator.plsy.device.sdk.DeviceModel;
import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.CommonReader;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.frame.serial.SerialFrameImpl;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 封装串口阅读器，提供所有通过串口阅读器支持的功能
 */
public class SerialReader extends CommonReader {
	private static final String TAG = "SerialReader";

	/**
	 * The frame object must exist before any open or command call, because every method here
	 * dereferences mFrame.
	 */
	public SerialReader() {
		mFrame = new SerialFrameImpl();
	}

	public int openDevice(String portName, int baudrate) {
		if (is_debug) {
			Log.d(TAG, "To openDevice(" + portName + "," + baudrate +")");
		}
		// With device-model authentication, an unknown model is rejected with -103 before the port
		// is touched.
		if (Common.authWay.equals(AuthWay.BY_DEVMODEL)) {
			DeviceModel devMode =  DeviceInfo.getDeviceModel();
			if (devMode.equals(DeviceModel.UNKNOWN)) {
				// 设备型号未知
				return -103;
			}
		}
		int ret = mFrame.open(portName, baudrate);
		if (is_debug) {
			Log.d(TAG, "openDevice ret=" + ret);
		}
		if (ret < 0) {
			return ret;
		}
		// With MCU-version authentication, the check needs an open port, so it runs after
		// mFrame.open. A version read returning 0 or less gives -104.
		if (Common.authWay.equals(AuthWay.BY_MCUVERSION)) {
			ret = typeAReadVersion(null);
			if (ret <= 0) {
				//版本不对
				return -104;
			}
		}
		return 0;
	}
	
	public int closeDevice() {
		int ret = mFrame.close();
		
		if (mLogWriter != null) {
			try {
				mLogWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Writes only when is_debug is set. The log file is created on first use, with a name stamped
	 * like 20240101_120000. If creating it fails, the message is dropped.
	 */
	private void writeLog(String strMsg) {
		if (is_debug) {
			if (mLogWriter == null) {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String date = dateFormat.format(new Date(System.currentTimeMillis())); //时间戳转换成时间
					mLogWriter = new FileWriter("/sdcard/serialReader.log_" + date);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
			try {
				mLogWriter.write(strMsg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean is_debug = false;
	private FileWriter mLogWriter;

	@Override
	public int closeFieldStrength() {
		int ret = 0;
		byte[] send  = new byte[32];
		byte[] recvBuf = new byte[64];
		
		// The first byte equals the number of filled bytes including itself (four here: length,
		// command, 0xFF, 0xFF). The rest of the 32-byte buffer stays zero.
		send[0] = 0x04;
		send[1] = (byte)0x038;
		send[2] = (byte)0xFF;
		send[3] = (byte)0xFF;
		ret = mFrame.typeASendFrame(send);
		if (ret < 0) {
			return ret;
		}
		ret = mFrame.typeARecvFrame(recvBuf);
		if(ret < 0) {
			return ret;
		}
		
		// A reply starting 'V',0xFF means success, and 'q',0xFF means the reader reported an
		// abnormal TypeA response. Anything else is treated as a bad state word.
		if (recvBuf[0] == 'V' && recvBuf[1] == (byte)0xFF) {
			ret = 0;
		} else if (recvBuf[0] == 'q' && recvBuf[1] == (byte)0xFF) {
			ret = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		} else {
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
		return ret;
	}

	public int setSAMPower(int flags) {
		if (is_debug) {
			Log.d(TAG, "setSAMPower(" + flags +")");
		}
		int ret = 0;
		byte[] send  = new byte[32];
		byte[] recvBuf = new byte[64];
		// Only 0 or 1 is accepted. Any other value fails before anything is sent.
		if (flags != 0 && flags != 1) {
			return ErrorCode.ErrCodeCommon_E_SetSAMPowerParamErr;
		}
		
		send[0] = 0x04;
		send[1] = (byte)0x091;
		send[2] = (byte)0xFF;
		send[3] = (byte)flags;
		ret = mFrame.typeASendFrame(send);
		if (ret < 0) {
			return ret;
		}
		ret = mFrame.typeARecvFrame(recvBuf);
		if(ret < 0) {
			return ret;
		}
		
		if (recvBuf[0] == 'V' && recvBuf[1] == (byte)0xFF) {
			ret = 0;
		} else if (recvBuf[0] == 'q' && recvBuf[1] == (byte)0xFF) {
			ret = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
		} else {
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
		if (is_debug) {
			Log.d(TAG, "ret=" + ret);
		}
		return ret;
	}
	
	public int PSAMReadATR(byte psamNo, byte baudrate, byte pps, byte[] atr) {
		int ret = 0;
		byte[] send  = new byte[32];
		byte[] recvBuf = new byte[64];
	
		send[0] = 0x06;
		send[1] = (byte)0x032;
		send[2] = (byte)0xFF;
		send[3] = psamNo;
		send[4] = baudrate;
		send[5] = pps;
		ret = mFrame.typeASendFrame(send);
		if (ret < 0) {
			return ret;
		}
		ret = mFrame.typeARecvFrame(recvBuf);
		if(ret < 0) {
			return ret;
		}
		
		// The reply echoes the command byte 0x32 followed by 0xFF. Received length is reduced by 3
		// and the bytes from index 2 are copied. For example, 10 received bytes yield 7 ATR bytes.
		// A reply of 4 bytes or fewer counts as abnormal.
		if (recvBuf[0] == (byte)0x032 && recvBuf[1] == (byte)0xFF) {
			if (ret > 4) {
				ret -= 3;
				if (atr.length < ret) {
					return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
				}
				System.arraycopy(recvBuf, 2, atr, 0, ret);
			} else {
				ret = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
			}
		} else {
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}	
		
		return ret;
	}

	public int PSAMSendCMD(byte psamNo, byte[] inBuf, byte[] outBuf) {
		int ret = 0;
		byte[] send  = new byte[inBuf.length + TypeAHeader.length + 5];
		// The receive buffer is three bytes longer than outBuf to leave room for the bytes
		// stripped from the reply.
		byte[] recvBuf = new byte[outBuf.length + 3];
	
		// The length byte counts the header bytes plus the payload. For example, a 5-byte inBuf
		// gives 9.
		send[0] = (byte)(inBuf.length + 4);
		send[1] = (byte)0x033;
		send[2] = (byte)0xFF;
		send[3] = psamNo;
		System.arraycopy(inBuf, 0, send, 4, inBuf.length);
		
		ret = mFrame.typeASendFrame(send);
		if (ret < 0) {
			return ret;
		}
		ret = mFrame.typeARecvFrame(recvBuf);
		if(ret < 0) {
			return ret;
		}
		
		if (recvBuf[0] == (byte)0x033 && recvBuf[1] == (byte)0xFF) {
			if (ret > 4) {
				ret -= 3;
				if (outBuf.length < ret) {
					return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
				}
				System.arraycopy(recvBuf, 2, outBuf, 0, ret);
			} else {
				ret = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
			}
		} else {
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
		return ret;
	}

	public int PSAMPowerOff(byte psamNo) {
		int ret = 0;
		byte[] send  = new byte[32];
		byte[] recvBuf = new byte[64];
	
		send[0] = (byte)0x04;
		send[1] = (byte)0x034;
		send[2] = (byte)0xFF;
		send[3] = psamNo;
		
		ret = mFrame.typeASendFrame(send);
		if (ret < 0) {
			return ret;
		}
		ret = mFrame.typeARecvFrame(recvBuf);
		if(ret < 0) {
			return ret;
		}
		
		if (recvBuf[0] == (byte)0x034 && recvBuf[1] == (byte)0xFF) {
			// Power-off succeeds only when the third reply byte is also 0xFF, on top of the echoed
			// 0x34,0xFF prefix.
			if (recvBuf[2] == (byte)0xFF) {
				ret = 0;
			} else {
				ret = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
			}
		} else {
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}	
				
		return ret;
	}
}
