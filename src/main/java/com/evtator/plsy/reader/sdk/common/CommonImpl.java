/*
 * Adapts the SDK's IReader interface onto a CommonReader that the constructor creates. ID-card,
 * SAM-ID and Type A card calls are forwarded to it, and its int result is returned as-is. Port,
 * SAM power, PSAM, Mifare block and value, beep and smart-lock calls return
 * ErrorCode.ErrCodeCommon_E_NotSupported without doing anything. The RTN_Read* methods allocate a
 * fixed-size buffer, run the matching raw read, and hand the bytes to a Common parser only when
 * the read result passes their check; otherwise the read's own code comes back. setFrame and
 * setDebug push the frame and the debug flag down to the reader, and writeLog checks the same
 * flag.
 */
package com.evtator.plsy.reader.sdk.common;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.dewlt.DecodePhoto;
import com.evtator.plsy.reader.sdk.frame.intf.IFrame;
import com.evtator.plsy.reader.sdk.intf.IReader;

public class CommonImpl implements IReader {
	
	private static final String TAG = "CommonImpl";
	
	/**
	 * Starts false. setDebug copies it into the reader and into any current frame, and writeLog
	 * only logs while it is true.
	 */
	private boolean isDebug;
	/**
	 * Null until setFrame is called, and setDebug skips the frame while it is null.
	 */
	private IFrame mFrame;
	/**
	 * Created once in the constructor and never replaced here, so every forwarding method runs
	 * against the same reader instance.
	 */
	private CommonReader mReader;
	
	public CommonImpl() {
		isDebug = false;
		mReader = new CommonReader();
	}
	
	@Override
	public boolean isDebug() {
		return isDebug;
	}

	@Override
	public void setDebug(boolean isDebug) {
		// The field is set before forwarding, so writeLog on this object follows the new value
		// even while no frame has been set.
		this.isDebug = isDebug;
		if (mReader != null) {
			mReader.setIs_debug(isDebug);
		}
		if (mFrame != null) {
			mFrame.setDebug(isDebug);
		}
	}
	
	public IFrame getFrame() {
		return mFrame;
	}

	/**
	 * Also hands the frame to the reader, but the current isDebug value is not applied to the new
	 * frame here. Call setDebug afterwards if the frame should carry the flag.
	 */
	public void setFrame(IFrame frame) {
		this.mFrame = frame;
		mReader.setFrame(frame);
	}

	@Override
	public String getSDKVersion() {
		return SDKVersion;
	}

	@Override
	public int SDT_GetSAMStatus() {
		return mReader.GetSamStatus();
	}
	@Override
	public int SDT_GetSAMID(byte[] samId) {
		return mReader.GetSamId(samId);
	}
	
	@Override
	public int SDT_GetSAMIDToStr(Info.SAMIDInfo info) {
		// The SAM ID is read into a 16-byte buffer. Only a positive GetSamId result goes on to
		// parseSAMID, whose return then replaces ret, so zero or a negative code reaches the
		// caller unchanged.
		byte[] samid = new byte[16];
		// 大于0表示读取成功
		int ret = mReader.GetSamId(samid);
		if (ret > 0) {
			ret = Common.parseSAMID(info, samid);
		}
		return ret;
	}
	
	@Override
	public int SDT_FindIDCard(byte[] bt_atr) {
		return mReader.findIDCard(bt_atr);
	}
	
	@Override
	public int SDT_SelectIDCard(byte[] bt_snr) {
		return mReader.selectIDCard(bt_snr);
	}
	@Override
	public int SDT_ReadIINSNDN(byte[] bt_cid) {
		return mReader.getIDCardCID(bt_cid);
	}
	@Override
	public int SDT_ReadBaseMsg(byte[] bt_info) {
		return mReader.ReadBaseMsg(bt_info);
	}
	
	@Override
	public int SDT_ReadBaseFPMsg(byte[] bt_info) {
		return mReader.ReadBaseFPMsg(bt_info);
	}
	
	@Override
	public int SDT_ReadNewAppMsg(byte[] bt_info) {
		return mReader.ReadNewAppMsg(bt_info);
	}

	@Override
	public int SDT_OpenPort() {
		// The no-argument open and the USB, serial and Bluetooth overloads below all report
		// ErrCodeCommon_E_NotSupported (-15) and open nothing.
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	@Override
	public int SDT_ClosePort() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	/**
	 * 自定义串口参数
	 * @param portName
	 * @param speed
	 */
	@Override
	public void SDT_SetPortParam(String portName, int speed) {}
	/**
	 * USB
	 * @param device usb设备
	 * @return
	 */
	@Override
	public int SDT_OpenPort(UsbManager manager, UsbDevice device) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	/**
	 * 串口
	 * @param portName 串口名称
	 * @param baudrate 串口波特率
	 * @return
	 */
	@Override
	public int SDT_OpenPort(String portName, int baudrate) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	/**
	 * 蓝牙
	 * @param device
	 * @return
	 */
	@Override
	public int SDT_OpenPort(BluetoothDevice device) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	@Override
	public String getPortName() {
		// No port name is kept here, so callers get null back.
		return null;
	}
	@Override
	public int getBaudrate() {
		// Returns the -15 error code in place of a rate, so a negative result means no baud rate
		// is available.
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	@Override
	public void setPortName(String portName) {}
	@Override
	public void setBaudrate(int baudrate) {}
	
	@Override
	public Bitmap RTN_DecodeWlt(byte[] wlt) {
		return DecodePhoto.RTN_DecodeWlt(wlt);
	}

	@Override
	public int RTN_Authenticate() {
		return mReader.Authenticate();
	}
	
	@Override
	public int RTN_ReadBaseMsg(Info.IDCardInfo info) {
		// Uses a 1300-byte buffer for the raw base message. The read result must equal
		// ErrorCode.SUCCESS (0) for ParseBaseData to run, and the parser's code then becomes the
		// return value.
		byte[] bt_info = new byte[1300];
		// 非0表示有错误
		int ret = mReader.ReadBaseMsg(bt_info);
		if (ret == ErrorCode.SUCCESS) {
			// 去掉头尾数据
			ret = Common.ParseBaseData(bt_info, info);
		}
		return ret;
	}
	
	@Override
	public int RTN_ReadBaseFPMsg(Info.IDCardInfo info) {
		// Same flow as RTN_ReadBaseMsg, but with a 2400-byte buffer and ParseBaseFPData.
		byte[] bt_info = new byte[2400];
		// 非0表示有错误
		int ret = mReader.ReadBaseFPMsg(bt_info);
		if (ret == ErrorCode.SUCCESS) {
			// 去掉头尾数据
			ret = Common.ParseBaseFPData(bt_info, info);
		}
		return ret;
	}
	
	@Override
	public int RTN_ReadNewAppMsg(Info.MoreAddrInfo more_addr_info) {
		// Uses a 284-byte buffer, and the read result is treated as a byte count here. Error codes
		// and any result under 280 are returned without parsing.
		byte[] appMsg = new byte[284];
		// 至少读到280字节才解析
		int ret = mReader.ReadNewAppMsg(appMsg);
		if (ret >= 280) {
			// The length given to the parser is built big-endian from the first two bytes; for
			// example, 0x01 and 0x18 give 1*256 + 24 = 280.
			ret = Common.parseMoreAddrInfo(more_addr_info, appMsg, appMsg[0] * 256 + appMsg[1]);
		}
		return ret;
	}
	
	@Override
	public void RTN_DecodeBaseMsg(byte[] base_msg, Info.IDCardInfo info) {
		// These decoders only call static Common methods on the bytes passed in, so they need no
		// open reader or frame.
		Common.RTN_DecodeBaseMsg(base_msg, info);
	}

	@Override
	public Info.IDCardInfo DecodeBaseMsg(byte[] base_msg_bytes) {
		return Common.DecodeBaseMsg(base_msg_bytes);
	}
	
	@Override
	public Info.IDCardInfo DecodeBaseFPMsg(byte[] base_fpmsg_bytes) {
		return Common.DecodeBaseFPMsg(base_fpmsg_bytes);
	}
	
	@Override
	public int RTN_TypeASearch() {
		// The Type A search, CID read, UltraLight read/write, CPU activate/deactivate/APDU,
		// version and field calls below each forward to mReader and return its code untouched.
		return mReader.typeAFindCard();
	}

	/**
	 * A卡获取CID
	 * @param bt_cid
	 * @return
	 */
	@Override
	public int RTN_TypeAReadCID(byte[] bt_cid) {
		return mReader.typeAReadCID(bt_cid);
	}
	
	
	
	@Override
	public int RTN_TypeAReadUltraLightCard(byte secNo, byte[] data) {
		return mReader.readMifareUL(secNo,  data);
	}
	@Override
	public int RTN_TypeAWriteUltraLightCard(byte secNo, byte[] data) {
		return mReader.writeMifareUL(secNo,  data);
	}
	/**
	 * 读取CPU卡激活
	 * @return
	 */
	@Override
	public int RTN_TypeACpuActive() {
		return mReader.CPUCardActive();
	}
	
	/**
	 * 读取CPU卡休眠
	 * @return
	 */
	@Override
	public int RTN_TypeACpuDeactive() {
		return mReader.CPUCardDeactive();
	}
	/**
	 * 获取模块信息
	 * @param type_a_version
	 * @return
	 */
	@Override
	public int RTN_TypeAGetMcuVersion(byte[] type_a_version) {
		return mReader.typeAReadVersion(type_a_version);
	}
	
	
	
	@Override
	public int RTN_TypeACloseFieldStrength() {
		return mReader.closeFieldStrength();
	}
	
	
	@Override
	public int RTN_CloseSAM() {
		// The SAM open, close, reset and power calls and the PSAM calls below return -15 without
		// touching the reader.
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_ResetSAM() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_OpenSAM() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}



	@Override
	public int RTN_SetSAMPower(int powerOnTime) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_PSAMCard_ATRS(byte CardType, byte Voltage, byte TimeOutS, byte[] atr_data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_PSAMCard_PowerOff() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_PSAMCard_SendCmd(byte[] apduIn, int InLen, byte[] apduOut, int nTimeout) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeAAuth(byte mode, byte secNo, byte addr, byte[] data) {
		// The Mifare authentication, block, value, control, beep, sleep and smart-lock calls below
		// likewise return -15 with no side effect.
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int RTN_TypeABeepLed(boolean beep, boolean redLed, int ms) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int RTN_TypeAChangeValue(byte handle, byte secNo, byte addr, byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeAReadBlock(byte secNo, byte addr, byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int RTN_TypeAReadValue(byte secNo, byte addr, byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int RTN_TypeASetMcuSleep() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int RTN_TypeATransferResume(byte handle, byte secNo, byte addr) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int RTN_TypeAWriteBlock(byte secNo, byte addr, byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int RTN_TypeAWriteControl(byte secNo, byte addr, byte[] pwdA, byte[] access, byte[] pwdB) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int RTN_TypeAWriteValue(byte secNo, byte addr, byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;

	}

	@Override
	public int smartLockGetIMEI(byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int smartLockOpen(int cardNo, byte mode, byte data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeACpuAPDU(byte[] apduIn, byte[] apduOut) {
		return mReader.CPUCardAPDU(apduIn,  apduOut);
	}

	@Override
	public int RTN_TypeAReadBlockEncy(byte secNo, byte addr, byte blockNo, byte[] pwdA, byte[] data) {
		// The encrypted block read and write pass secNo, addr, blockNo, pwdA and data to the
		// reader unchanged and in the same order.
		return mReader.ReadBlockEncy(secNo, addr, blockNo, pwdA, data);
	}

	@Override
	public int RTN_TypeAWriteBlockEncy(byte secNo, byte addr, byte blockNo, byte[] pwdA, byte[] data) {
		return mReader.WriteBlockEncy(secNo, addr, blockNo, pwdA, data);
	}
	
	@Override
	public int RTN_TypeAReadBCardCID(byte[] cardCID) {
		return mReader.getCIDByACardCMD(cardCID);
	}
	
	@Override
	public void writeLog(String msg) {
		// Messages are dropped unless debug is on, and logging goes through the ReaderLog
		// singleton.
		if (isDebug()) {
			ReaderLog.getInstance().writeLog(msg);
		}
	}
}
