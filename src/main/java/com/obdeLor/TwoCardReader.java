/*
 * Reads an identity card either from an NFC tag delivered in an intent or from a USB reader found
 * by its vendor and product ID, hands the card protocol to JNIReadTwoCard, and decodes the raw
 * byte buffer it fills into a TwoCardInfo. The constructor opens both channels, sets deviceReady
 * if either works, and stores this object in JNIReadTwoCard's static m_yzwlCallBack field.
 * readCard then connects the tag, runs the native read, reports the elapsed time through
 * ActiveCallBack, closes the tag and parses the buffer. The static callBackExtendIdDeviceProcess
 * sends a length-prefixed command to an NfcB tag and writes the reply back into the same array.
 * detectCardType retries opening a channel later and replays the server settings saved by
 * setServerInfo.
 */
package com.obdeLor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TwoCardReader {
	Context m_thiscontext = null;
	JNIReadTwoCard reader = null;
	TwoCardInfo cardInfo = null;
	TwoCardByteArray cardBuffer = null;
	eCardType cardType;
	boolean serverEnabled;
	ArrayList<Serverinfo> serverList;
	ArrayList<Serverinfo> backupServerList;

	// 设置服务地址
	public final void setServerInfo(ArrayList<Serverinfo> list, ArrayList<Serverinfo> backupList, boolean sync) {
		// Each server becomes one {"ip", "port"} object in a JSON array. A JSONException skips
		// only that entry and the loop goes on. The backup list is stored but is not serialized,
		// and a null list throws at list.size().
		JSONArray jsonArr = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			JSONObject json = new JSONObject();
			try {
				json.put("ip", list.get(i).szIP);
				json.put("port", list.get(i).nPort);
				jsonArr.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// When reader is still null, the settings are only remembered in the fields below, and
		// detectCardType passes them on once it creates a reader.
		if (reader != null)
			reader.setServerInfo(jsonArr.toString(), sync);
		serverEnabled = sync;
		serverList = list;
		backupServerList = backupList;
	}

	// USB设备的VID和PID
	private final int vendorId = 1306, productId = 20763;
	/**
	 * These are set only by initUsbDevice, and only after claimInterface succeeds.
	 */
	UsbDeviceConnection usbConnection = null;
	UsbEndpoint inEndpoint = null;
	UsbEndpoint outEndpoint = null;

	/**
	 * readCard resets this to "" before each read and then appends ":" plus the elapsed
	 * milliseconds.
	 */
	String timingInfo;
	ActiveCallBack callBack;

	/**
	 * arrInput is both the request and the reply. On entry arrInput[0] holds the command length
	 * and the bytes after it hold the command. For example, {3, a, b, c} sends {a, b, c}. Those
	 * len+1 bytes are zeroed before sending, and on return arrInput[0] holds the reply length with
	 * the reply bytes after it. obj must be an NfcB; any other type throws ClassCastException at
	 * the cast.
	 */
	public static boolean callBackExtendIdDeviceProcess(Object obj, byte[] arrInput) {
		boolean bSuccess = false;
		int len = (arrInput[0] & 0xff);
		byte[] bytes = new byte[len];
		System.arraycopy(arrInput, 1, bytes, 0, len);
		for (int i = 0; i < len + 1; i++) {
			arrInput[i] = 0;
		}
		if (obj == null)
			return false;
		NfcB tech = (NfcB) obj;
		if (tech == null)
			return false;
		byte[] output = null;
		// If transceive throws IOException, output stays null and the isZero check below decides
		// the result.
		try {
			// Transceive data to tag
			output = tech.transceive(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		{
			if (JNIReadTwoCard.isZero(output)) {
				return false;
			}
			// A reply ending in 90 00 00 has its last byte dropped. For example, a 5-byte reply xx
			// yy 90 00 00 is stored with length 4, so the 90 00 status word is kept. Any other
			// reply is stored whole. The length is cast to a byte, so it wraps above 255.
			if (output.length > 2) {
				if (((byte) 0x90 == output[output.length - 3]) && ((byte) 0x00) == output[output.length - 2]
						&& ((byte) 0x00) == output[output.length - 1])
					arrInput[0] = (byte) (output.length - 1);
				else
					arrInput[0] = (byte) (output.length);
			} else
				arrInput[0] = (byte) (output.length);
			try {
				// The & 0xff mask makes lengths 128–255 read as positive. If arrInput is shorter
				// than 1 + length, the copy throws and the method logs the error and returns
				// false.
				System.arraycopy(output, 0, arrInput, 1, arrInput[0] & 0xff);
			} catch (Exception ex) {
				Log.e("EXAMPLE_CARD_DRIVER", "读数据异常：" + ex.getMessage());
				return false;
			}
			bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * 读电子身份证SN
	 * 
	 * @param intent NFC 调用 getIntent() 对象
	 */
	public final String getACardSN(Intent intent) {
		// This returns null when reader is missing and "" when the tag cannot be connected.
		// Otherwise it returns whatever reader.getACardSN gives. With a null intent, a null
		// technology is passed on to the reader.
		String retVal = "";
		if (reader == null)
			return null;
		TagTechnology nfc = null;
		if (intent != null) {
			// The returned action is discarded.
			intent.getAction();
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// NfcB is tried first, and NfcA is the fallback. The tag is left connected when it is
			// handed to the reader.
			nfc = NfcB.get(tag);
			if (nfc == null) {
				NfcA nfcA = NfcA.get(tag);
				// 仅处理 NfcB 标签
				if (nfc == null)
					return retVal;
				try {
					nfcA.connect();
					boolean blnRet = nfcA.isConnected();
					if (!blnRet) // Nfc 未连接
						return retVal;
				} catch (IOException e) {
					e.printStackTrace();
					return retVal;
				}
				nfc = nfcA;
			} else {
				try {
					((NfcB) nfc).connect();
					boolean blnRet = ((NfcB) nfc).isConnected();
					if (!blnRet) // Nfc 未连接
						return retVal;
				} catch (IOException e) {
					e.printStackTrace();
					return retVal;
				}
			}
		}
		return reader.getACardSN(nfc);
	}

	/**
	 * 读二代证SN
	 * 
	 * @param intent NFC 调用 getIntent() 对象
	 */
	public final String getTwoCardSN(Intent intent) {
		// This follows the same connect sequence and return values as getACardSN, but asks the
		// reader for the SN through getTwqCardSN.
		String retVal = "";
		if (reader == null)
			return null;
		TagTechnology nfc = null;
		if (intent != null) {
			intent.getAction();
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			nfc = NfcB.get(tag);
			if (nfc == null) {
				NfcA nfcA = NfcA.get(tag);
				// 仅处理 NfcB 标签
				if (nfc == null)
					return retVal;
				try {
					nfcA.connect();
					boolean blnRet = nfcA.isConnected();
					if (!blnRet) // Nfc 未连接
						return retVal;
				} catch (IOException e) {
					e.printStackTrace();
					return retVal;
				}
				nfc = nfcA;
			} else {
				try {
					((NfcB) nfc).connect();
					boolean blnRet = ((NfcB) nfc).isConnected();
					if (!blnRet) // Nfc 未连接
						return retVal;
				} catch (IOException e) {
					e.printStackTrace();
					return retVal;
				}
			}
		}
		return reader.getTwqCardSN(nfc);
	}

	/**
	 * 读卡
	 * 
	 * @param intent NFC 调用 getIntent() 对象
	 * @return 成功返回 90，失败返回 41
	 */
	public final int readCard(String sessionKey, Intent intent, String apiUrl) {
		// Both gates return 41 before any tag is touched. While deviceReady is false, the caller
		// has to go through detectCardType first.
		if (!deviceReady)
			return 41;
		if (reader == null)
			return 41;
		boolean bSuc = false;
		boolean bNfc = false;
		TagTechnology nfc = null;
		// A null intent selects the USB path: bNfc stays false and nfc stays null.
		if (intent != null) {
			intent.getAction();
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			bNfc = true;
			nfc = NfcB.get(tag);
			if (nfc == null) {
				NfcA nfcA = NfcA.get(tag);
				// 仅处理 NfcB 标签
				if (nfc == null)
					return 41;
				try {
					nfcA.connect();
					boolean blnRet = nfcA.isConnected();
					if (!blnRet) // Nfc 未连接
						return 41;
				} catch (IOException e) {
					e.printStackTrace();
					return 41;
				}
				nfc = nfcA;
			} else {
				try {
					((NfcB) nfc).connect();
					boolean blnRet = ((NfcB) nfc).isConnected();
					if (!blnRet) // Nfc 未连接
						return 41;
				} catch (IOException e) {
					e.printStackTrace();
					return 41;
				}
			}
		}
		// Because deviceReady is true here, cardInfo has already been created by the constructor
		// or by detectCardType.
		cardInfo.Zero();
		// The buffer is created once and reused for every later read.
		if (cardBuffer == null)
			cardBuffer = new TwoCardByteArray();
		long startTime = System.currentTimeMillis();
		timingInfo = "";
		// On the NFC path the connected tag and true are passed; on the USB path null and false
		// are passed. A tag that is no longer connected leaves bSuc false, and the method returns
		// 41.
		if (bNfc) {
			if (nfc != null && nfc.isConnected()) {
				bSuc = reader.getTwoCardInfo(nfc, m_thiscontext, sessionKey, cardBuffer, true, apiUrl);
			}
		} else {
			bSuc = reader.getTwoCardInfo(null, m_thiscontext, sessionKey, cardBuffer, false, apiUrl);
		}
		long endTime = System.currentTimeMillis();
		// timingInfo was reset to "" before the read. So a 350 ms read with nothing else added
		// reports ":350", and that same string is kept in timingInfo.
		if (callBack != null)
			callBack.setUserInfo(timingInfo = (timingInfo + ":" + String.valueOf(endTime - startTime)));
		// The tag is closed whether or not the read succeeded, so each call needs a fresh connect.
		if (nfc != null && nfc.isConnected()) {
			try {
				nfc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (!bSuc)
			return 41;
		// cardInfo is replaced by a newly parsed object rather than refilled. Objects handed out
		// earlier keep the previous card.
		cardInfo = parseCardInfo(cardBuffer);
		return 90;
	}

	boolean deviceReady;

	/**
	 * 初始化读卡器
	 * 
	 * @param context  上下文环境
	 * @param callBack 事件回调类
	 */
	public TwoCardReader(Context context, ActiveCallBack callBack) {
		cardType = eCardType.eUnKwon;
		this.callBack = null;
		serverEnabled = true;
		lastTime = -1;
		deviceReady = false;
		this.callBack = callBack;
		m_thiscontext = context;
		// The native reader is created before either channel is opened, so it exists even when
		// both fail.
		if (reader == null)
			reader = new JNIReadTwoCard(m_thiscontext);
		boolean bNfcReady = initNfc();
		boolean bUsbDeviceReady = initUsbDevice();
		// cardInfo and the static callback are set only when at least one channel opens. Otherwise
		// readCard keeps returning 41 until detectCardType succeeds.
		if (bNfcReady || bUsbDeviceReady) {
			deviceReady = true;
			cardInfo = new TwoCardInfo();
			JNIReadTwoCard.m_yzwlCallBack = this;
		}
		// This is called on every construction that has a callback, with both results, not only
		// when a channel fails.
		if (this.callBack != null) {
			callBack.DeviceOpenFailed(bNfcReady, bUsbDeviceReady);
		}
	}

	private long lastTime;

	/**
	 * The return value is always eTwoGeneralCard. A null intent retries USB and any other intent
	 * retries NFC. On success it repeats the constructor's setup and reapplies the server settings
	 * saved by setServerInfo.
	 */
	eCardType detectCardType(Intent nfcIntent) {
		eCardType enRet = eCardType.eTwoGeneralCard;
		if (nfcIntent == null) {
			if (initUsbDevice()) {
				deviceReady = true;
				if (reader == null)
					reader = new JNIReadTwoCard(m_thiscontext);
				if (cardInfo == null)
					cardInfo = new TwoCardInfo();
				JNIReadTwoCard.m_yzwlCallBack = this;
				setServerInfo(serverList, backupServerList, serverEnabled);
			}
		} else if (initNfc()) {
			deviceReady = true;
			if (reader == null)
				reader = new JNIReadTwoCard(m_thiscontext);
			if (cardInfo == null)
				cardInfo = new TwoCardInfo();
			JNIReadTwoCard.m_yzwlCallBack = this;
			setServerInfo(serverList, backupServerList, serverEnabled);
		}

		return enRet;
	}

	/**
	 * This picks the first attached device whose vendor and product IDs both match, uses interface
	 * 0, and keeps a connection only if that interface can be claimed.
	 */
	boolean initUsbDevice() {
		// 判断usb设备挂载
		if (m_thiscontext == null)
			return false;
		PendingIntent mPermissionIntent;
		final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
		mPermissionIntent = PendingIntent.getBroadcast(m_thiscontext, 0,
				new Intent(ACTION_USB_PERMISSION), 0);
		UsbManager mUsbManager = (UsbManager) m_thiscontext
				.getSystemService(Context.USB_SERVICE);
		if (mUsbManager == null)
			return false;
		// 枚举所有的USB设备
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		UsbDevice usbDevice = null;
		if (!deviceList.isEmpty()) { // deviceList不为空
			Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
			while (deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if (vendorId == device.getVendorId() && productId == device.getProductId()) {
					usbDevice = device;
					break;
				}
			}
		}
		if (usbDevice == null)
			return false;
		if (usbDevice.getInterfaceCount() <= 0)
			return false;
		UsbInterface mInterface = usbDevice.getInterface(0);
		if (mInterface == null)
			return false;
		// 申请当前的操作权限
		if (!mUsbManager.hasPermission(usbDevice)) {
			// 如果没有操作权限，那么，申请操作权限
			mUsbManager.requestPermission(usbDevice, mPermissionIntent);
		}
		UsbDeviceConnection usbDeviceConnection = null;
		// requestPermission only shows a prompt and returns at once. On a first run this check is
		// therefore still false and the method returns false; a later call made after the user
		// grants access gets through.
		if (mUsbManager.hasPermission(usbDevice)) {
			usbDeviceConnection = mUsbManager.openDevice(usbDevice);
		}
		if (usbDeviceConnection == null)
			return false;
		// 使用 usbDeviceConnection 占用当前usb设备资源
		if (usbDeviceConnection.claimInterface(mInterface, true)) {
			// 占用成功则保存连接
			usbConnection = usbDeviceConnection;
		} else {
			// 申请失败则释放
			usbDeviceConnection.close();
		}
		if (usbConnection == null) {
			return false;
		}
		// The endpoints are taken by index, with index 1 as OUT and index 0 as IN, not by their
		// reported direction.
		if (mInterface.getEndpoint(1) != null) {
			outEndpoint = mInterface.getEndpoint(1);
		}
		if (mInterface.getEndpoint(0) != null) {
			inEndpoint = mInterface.getEndpoint(0);
		}
		return true;
	}

	/**
	 * Success means only that an NFC adapter exists and is switched on; the filters built below
	 * are not registered anywhere.
	 */
	boolean initNfc() {
		if (m_thiscontext == null)
			return false;
		NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(m_thiscontext);
		if (mNfcAdapter == null)
			return false;
		if (!mNfcAdapter.isEnabled()) {
			return false;
		}
		new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		ndef.addCategory("*/*");
		return true;
	}

	/**
	 * The two ID fields are decoded with the platform default charset, and every other text field
	 * as UTF-16LE. trim() removes trailing NUL padding, since it strips every char up to U+0020.
	 * Only UnsupportedEncodingException is caught, so a parse or substring failure below
	 * propagates to readCard.
	 */
	private TwoCardInfo parseCardInfo(TwoCardByteArray twoCardByteArray) {
		TwoCardInfo result = new TwoCardInfo();
		try {
			// 安全模块SN
			result.szSNID = new String(twoCardByteArray.arrSNID).trim();
			result.szDNID = new String(twoCardByteArray.arrDNID).trim();
			// 身份证编号
			result.szTwoIdNo = new String(twoCardByteArray.arrTwoIdNo, 0, twoCardByteArray.arrTwoIdNo.length,
					"UTF-16LE").trim();
			// 姓名
			result.szTwoIdName = new String(twoCardByteArray.arrTwoIdName, 0, twoCardByteArray.arrTwoIdName.length,
					"UTF-16LE").trim();
			// 住址
			result.szTwoIdAddress = new String(twoCardByteArray.arrTwoIdAddress, 0,
					twoCardByteArray.arrTwoIdAddress.length, "UTF-16LE").trim();
			// 开始日期
			result.szTwoIdValidityPeriodBegin = new String(twoCardByteArray.arrTwoIdValidityPeriodBegin, 0,
					twoCardByteArray.arrTwoIdValidityPeriodBegin.length, "UTF-16LE")
					.trim();
			// 结束日期
			result.szTwoIdValidityPeriodEnd = new String(twoCardByteArray.arrTwoIdValidityPeriodEnd, 0,
					twoCardByteArray.arrTwoIdValidityPeriodEnd.length, "UTF-16LE")
					.trim();
			// 生日日期
			result.szTwoIdBirthday = new String(twoCardByteArray.arrTwoIdBirthday, 0,
					twoCardByteArray.arrTwoIdBirthday.length, "UTF-16LE").trim();
			// 生日日期 - 本地
			String birthday = result.szTwoIdBirthday;
			// The birthday must have at least 8 characters in YYYYMMDD form. For example,
			// "19900102" becomes "1990年01月02日". A shorter value throws
			// StringIndexOutOfBoundsException.
			result.szTwoIdBirthdayL = birthday.substring(0, 4) + "年"
					+ birthday.substring(4, 6) + "月" + birthday.substring(6, 8) + "日";
			// 民族代码
			String nationcode = new String(twoCardByteArray.arrTwoIdNation, 0, twoCardByteArray.arrTwoIdNation.length,
					"UTF-16LE").trim();
			// An empty code gives an empty name and code 0. Otherwise the text is parsed as a
			// decimal integer; codes 1–56 and 59, 95, 97 and 98 have names, any other number gives
			// "未识别", and non-numeric text throws NumberFormatException.
			if (nationcode.isEmpty()) {
				result.szTwoIdNation = "";
				result.nTwoIdNation = 0;
			} else {
				int nTwoIdNation = Integer.parseInt(new String(twoCardByteArray.arrTwoIdNation, 0, twoCardByteArray.arrTwoIdNation.length,
						"UTF-16LE").trim());
				switch (nTwoIdNation) {
					case 1:
						result.szTwoIdNation = "汉";
						break;
					case 2:
						result.szTwoIdNation = "蒙古";
						break;
					case 3:
						result.szTwoIdNation = "回";
						break;
					case 4:
						result.szTwoIdNation = "藏";
						break;
					case 5:
						result.szTwoIdNation = "维吾尔";
						break;
					case 6:
						result.szTwoIdNation = "苗";
						break;
					case 7:
						result.szTwoIdNation = "彝";
						break;
					case 8:
						result.szTwoIdNation = "壮";
						break;
					case 9:
						result.szTwoIdNation = "布依";
						break;
					case 10:
						result.szTwoIdNation = "朝鲜";
						break;
					case 11:
						result.szTwoIdNation = "满";
						break;
					case 12:
						result.szTwoIdNation = "侗";
						break;
					case 13:
						result.szTwoIdNation = "瑶";
						break;
					case 14:
						result.szTwoIdNation = "白";
						break;
					case 15:
						result.szTwoIdNation = "土家";
						break;
					case 16:
						result.szTwoIdNation = "哈尼";
						break;
					case 17:
						result.szTwoIdNation = "哈萨克";
						break;
					case 18:
						result.szTwoIdNation = "傣";
						break;
					case 19:
						result.szTwoIdNation = "黎";
						break;
					case 20:
						result.szTwoIdNation = "傈僳";
						break;
					case 21:
						result.szTwoIdNation = "佤";
						break;
					case 22:
						result.szTwoIdNation = "畲";
						break;
					case 23:
						result.szTwoIdNation = "高山";
						break;
					case 24:
						result.szTwoIdNation = "拉祜";
						break;
					case 25:
						result.szTwoIdNation = "水";
						break;
					case 26:
						result.szTwoIdNation = "东乡";
						break;
					case 27:
						result.szTwoIdNation = "纳西";
						break;
					case 28:
						result.szTwoIdNation = "景颇";
						break;
					case 29:
						result.szTwoIdNation = "柯尔克孜";
						break;
					case 30:
						result.szTwoIdNation = "土";
						break;
					case 31:
						result.szTwoIdNation = "达斡尔";
						break;
					case 32:
						result.szTwoIdNation = "仫佬";
						break;
					case 33:
						result.szTwoIdNation = "羌";
						break;
					case 34:
						result.szTwoIdNation = "布朗";
						break;
					case 35:
						result.szTwoIdNation = "撒拉";
						break;
					case 36:
						result.szTwoIdNation = "毛南";
						break;
					case 37:
						result.szTwoIdNation = "仡佬";
						break;
					case 38:
						result.szTwoIdNation = "锡伯";
						break;
					case 39:
						result.szTwoIdNation = "阿昌";
						break;
					case 40:
						result.szTwoIdNation = "普米";
						break;
					case 41:
						result.szTwoIdNation = "塔吉克";
						break;
					case 42:
						result.szTwoIdNation = "怒";
						break;
					case 43:
						result.szTwoIdNation = "乌孜别克";
						break;
					case 44:
						result.szTwoIdNation = "俄罗斯";
						break;
					case 45:
						result.szTwoIdNation = "鄂温克";
						break;
					case 46:
						result.szTwoIdNation = "德昂";
						break;
					case 47:
						result.szTwoIdNation = "保安";
						break;
					case 48:
						result.szTwoIdNation = "裕固";
						break;
					case 49:
						result.szTwoIdNation = "京";
						break;
					case 50:
						result.szTwoIdNation = "塔塔尔";
						break;
					case 51:
						result.szTwoIdNation = "独龙";
						break;
					case 52:
						result.szTwoIdNation = "鄂伦春";
						break;
					case 53:
						result.szTwoIdNation = "赫哲";
						break;
					case 54:
						result.szTwoIdNation = "门巴";
						break;
					case 55:
						result.szTwoIdNation = "珞巴";
						break;
					case 56:
						result.szTwoIdNation = "基诺";
						break;
					case 59:
						result.szTwoIdNation = "穿青人";
						break;
					case 95:
						result.szTwoIdNation = "摩梭人";
						break;
					case 97:
						result.szTwoIdNation = "其他";
						break;
					case 98:
						result.szTwoIdNation = "外国血统中国籍人士";
						break;
					default:
						result.szTwoIdNation = "未识别";
				}
				// The same text is parsed again to store the numeric code alongside the name.
				result.nTwoIdNation = Integer.parseInt(new String(twoCardByteArray.arrTwoIdNation, 0, twoCardByteArray.arrTwoIdNation.length,
						"UTF-16LE").trim());
			}
			// 签发机关
			result.szTwoIdSignedDepartment = new String(twoCardByteArray.arrTwoIdSignedDepartment, 0,
					twoCardByteArray.arrTwoIdSignedDepartment.length, "UTF-16LE")
					.trim();
			// 性别
			result.szTwoIdSex = new String(twoCardByteArray.arrTwoIdSex, 0, twoCardByteArray.arrTwoIdSex.length,
					"UTF-16LE").trim();
			String str = result.szTwoIdSex;
			// Only "1" maps to 男, and every other value maps to 女. The number is parsed from the
			// original text, so "2" gives nTwoIdSex 2.
			result.szTwoIdSex = (str.equals("1")) ? "男" : "女";
			result.nTwoIdSex = Integer.parseInt(str);

			// The whole fingerprint buffer is copied, including any unused tail.
			result.arrTwoIdFingerprint = new byte[twoCardByteArray.arrTwoIdFingerprint.length];
			System.arraycopy(twoCardByteArray.arrTwoIdFingerprint, 0, result.arrTwoIdFingerprint, 0,
					twoCardByteArray.arrTwoIdFingerprint.length);

			result.szTwoOtherNO = new String(twoCardByteArray.arrTwoOtherNO, 0, twoCardByteArray.arrTwoOtherNO.length,
					"UTF-16LE").trim();

			result.szTwoSignNum = new String(twoCardByteArray.arrTwoSignNum, 0, twoCardByteArray.arrTwoSignNum.length,
					"UTF-16LE").trim();

			result.szTwoRemark1 = new String(twoCardByteArray.arrTwoRemark1, 0, twoCardByteArray.arrTwoRemark1.length,
					"UTF-16LE").trim();

			result.szTwoType = new String(twoCardByteArray.arrTwoType, 0, twoCardByteArray.arrTwoType.length,
					"UTF-16LE").trim();

			result.szTwoRemark2 = new String(twoCardByteArray.arrTwoRemark2, 0, twoCardByteArray.arrTwoRemark2.length,
					"UTF-16LE").trim();

			// 图片
			result.arrTwoIdPhoto = new byte[twoCardByteArray.nTwoIdPhotoLen];
			// Only the first nTwoIdPhotoLen bytes are copied. A length larger than the source
			// array throws.
			System.arraycopy(twoCardByteArray.arrTwoIdPhoto, 0, result.arrTwoIdPhoto, 0,
					twoCardByteArray.nTwoIdPhotoLen);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return result;
	}

}
