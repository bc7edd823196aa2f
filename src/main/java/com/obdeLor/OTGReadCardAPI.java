/*
 * Wraps one TwoCardReader behind a single ReentrantLock, and every locked call uses tryLock, which
 * never waits: a call made while another thread holds the lock returns its fallback value at once.
 * NfcReadCard is the call that brings a device up. It initialises USB when no intent is given or
 * NFC otherwise, creates the native reader and card info on first use, then reads. The error,
 * card-type, card-info and buffer calls return state that reading leaves on the shared reader.
 * Calls that reach reader.reader give fallback values until some initialisation has created it.
 */
package com.obdeLor;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OTGReadCardAPI {
	private TwoCardReader reader = null;
	private ActiveCallBack callBack = null;
	
	private Lock lock = new ReentrantLock();

	/**
	 * Holds the last count stored by GetAppKeyUseNum; when the lock is busy that method returns
	 * this stored value, which is -12345 before any call has run.
	 */
	private int appKeyUseNum = -12345;

	public OTGReadCardAPI(Context context, ActiveCallBack activeCallBack, boolean isDebug) {
		reader = new TwoCardReader(context, activeCallBack);
		callBack = activeCallBack;
	}

	public void setServerInfo(ArrayList<Serverinfo> serverinfos,ArrayList<Serverinfo> backupServerinfos, boolean flag) {
		// If the lock is held, the server lists are not applied and nothing signals it.
		if(lock.tryLock())
		{
			try {
				if (reader != null)
				{
					reader.setServerInfo(serverinfos,backupServerinfos,flag);
				}
			} finally {
				lock.unlock();
			}
		}
	}


	public String GetErrorInfo() {
		String str = "";
		if(lock.tryLock())
		{
			try {
				// Error text comes from the native reader only after a device has been
				// initialised; otherwise, or when the lock is busy, the result is an empty string.
				if ((reader.deviceReady) && (reader.reader != null)) {
					str = reader.reader.getErrorInfo();
				}
				return str;
			} finally {
				lock.unlock();
			}
		}
		return str;
	}

	public int GetErrorCode() {
		// -1 covers both a busy lock and a device that is not ready.
		int retCode = -1;
		if(lock.tryLock())
		{
			try {
				if ((reader.deviceReady) && (reader.reader != null)) {
					retCode = reader.reader.getErrorCode();
				}
				return retCode;
			} finally {
				lock.unlock();
			}
		}
		return retCode;
	}

	public int NfcReadCard(String readParam,  String serverip, Intent intent,
			eCardType cardType,  String extraParam, boolean isSupport) {
		// 0x29 stays the result when all ten attempts fail, when the lock is busy, or when an
		// exception is thrown, because the catch swallows it and control falls to the final
		// return.
		int retCode = 0x29;
		if(lock.tryLock())
		{
			try {
				// up to 10 attempts; only a successful read (0x5A) changes the result
				for (int i = 0; i < 10; i++) {
					if (reader == null) {
						continue;
					}
					// A null intent selects the USB path and a non-null one selects NFC; later
					// successful inits reuse the native reader and card info created by the first.
					if (intent == null) {
						if (reader.initUsbDevice()) {
							reader.deviceReady = true;
							if (reader.reader == null) {
								reader.reader = new JNIReadTwoCard(reader.m_thiscontext);
							}
							if (reader.cardInfo == null) {
								reader.cardInfo = new TwoCardInfo();
							}
							// Before reading, the static callback field is pointed at this reader
							// and the reader's stored server lists are passed to it again.
							JNIReadTwoCard.m_yzwlCallBack = reader;
							reader.setServerInfo(reader.serverList,reader.backupServerList,reader.serverEnabled);
						}
					} else {
						if (reader.initNfc()) {
							reader.deviceReady = true;
							if (reader.reader == null) {
								reader.reader = new JNIReadTwoCard(reader.m_thiscontext);
							}
							if (reader.cardInfo == null) {
								reader.cardInfo = new TwoCardInfo();
							}
							JNIReadTwoCard.m_yzwlCallBack = reader;
							reader.setServerInfo(reader.serverList,reader.backupServerList,reader.serverEnabled);
						}
					}
					// eUnKwon makes the reader detect the type from the intent; any other type is
					// used as given. The read runs even when initialisation failed on this
					// attempt.
					reader.cardType = (cardType == eCardType.eUnKwon) ? reader.detectCardType(intent) : cardType;
					if (reader.readCard(readParam, intent, extraParam) == 0x5A) {
						retCode = 0x5A;
						break;
					}
				}
				return retCode;
			} catch (Exception e) {

			} finally {

				lock.unlock();
			}
		}
		return retCode;
	}

	/**
	 * Returns the type stored on the reader, as set by the last NfcReadCard.
	 */
	public eCardType GetCardType() {
		eCardType retType = eCardType.eUnKwon;
		if(lock.tryLock())
		{
			try {
				if (reader != null) {
					return reader.cardType;
				}
				return retType;
			} catch(Exception e) {

			} finally {
				lock.unlock();
			}
		}
		return retType;
	}

	/**
	 * Detects the type from the intent without reading the card or changing the stored type.
	 */
	public eCardType GetCardType(Intent intent) {
		eCardType retType = eCardType.eUnKwon;
		if(lock.tryLock())
		{
			try {
				if (reader != null) {
					return reader.detectCardType(intent);
				}
			} catch(Exception e) {

			} finally {
				lock.unlock();
			}
		}
		return retType;
	}

	public TwoCardInfo GetTwoCardInfo() {
		TwoCardInfo twoCardInfo = null;
		if(lock.tryLock())
		{
			try {
				if (reader != null) {
					// Returns the same object the reader holds, so a later read changes what the
					// caller sees.
					twoCardInfo = reader.cardInfo;
				}
				return twoCardInfo;
			} catch (Exception e) {

			} finally {
				lock.unlock();
			}
		}
		return twoCardInfo;
	}

	public TwoCardByteArray GetTwoCardArrayInfo() {
		TwoCardByteArray twoCardByteArray = null;
		if(lock.tryLock())
		{
			try {
				if (reader != null) {
					twoCardByteArray = reader.cardBuffer;
				}
				return twoCardByteArray;
			} catch (Exception e) {

			} finally {
				lock.unlock();
			}
		}
		return twoCardByteArray;
	}

	/**
	 * Only takes the lock and drops it if it is free; the reader is left as it is.
	 */
	public void release() {
		if(lock.tryLock())
			lock.unlock();
	}

	public String getACardSN(Intent intent) {
		String retStr = "";
		if(lock.tryLock())
		{
			try {
				if (reader != null) {
					return reader.getACardSN(intent);
				}
				return retStr;
			} finally {
				lock.unlock();
			}
		}
		return retStr;
	}

	public String getTwoCardSN(Intent intent) {
		String retStr = "";
		if(lock.tryLock())
		{
			try {
				if (reader != null) {
					return reader.getTwoCardSN(intent);
				}
				return retStr;
			} finally {
				lock.unlock();
			}
		}
		return retStr;
	}

	/**
	 * Stores 0 when no native reader exists; when the lock is busy, the previously stored count is
	 * returned unchanged.
	 */
	public int GetAppKeyUseNum(String serverip, String appid) {
		if(lock.tryLock())
		{
			try {
				if (reader.reader != null) {
					appKeyUseNum = reader.reader.GetAppKeyUseNum(serverip, appid);
				} else {
					appKeyUseNum = 0;
				}
				return appKeyUseNum;
			} finally {
				lock.unlock();
			}
		}
		return appKeyUseNum;
	}

	public String GetVersion() {
		return "V1.0.0";
	}

	/**
	 * True only if the device is ready, the native reader exists and its check returns true; an
	 * exception gives false.
	 */
	public boolean getEpassportDeviceAuth(String serverip, String appid) {
		boolean retRet = false;
		if(lock.tryLock())
		{
			try {
				if ((reader != null) && (reader.deviceReady) && (reader.reader != null)) {
					retRet = reader.reader.getEpassportDeviceAuth(reader.m_thiscontext,serverip,appid);
					return retRet;
				}
			} catch (Exception e) {

			} finally {
				lock.unlock();
			}
		}
		return retRet;
	}

	/**
	 * The result is dropped if the lock is busy, the device is not ready or the call throws.
	 */
	public void retEpassportDeviceAuth(boolean authResult) {
		if(lock.tryLock())
		{
			try {
				if ((reader != null) && (reader.deviceReady) && (reader.reader != null)) {
					reader.reader.retEpassportDeviceAuth(authResult);
					return;
				}
			} catch (Exception e) {

			} finally {
				lock.unlock();
			}
		}

	}

	public int GetVerificationCode(String requestParam) {
		// -3 means a busy lock, a null reader or an exception; -1 means the reader exists but no
		// native reader has been created.
		int retInt = -3;
		if(lock.tryLock())
		{
			try {
				retInt = -3;
				if (reader != null) {
					if (reader.reader != null) {
						return reader.reader.GetVerificationCode(requestParam);
					} else {
						retInt = -1;
					}
				}
				return retInt;
			} catch (Exception e) {

			} finally {
				lock.unlock();
			}
		}
		return retInt;
	}

	/**
	 * Empty string when the native reader is missing, the lock is busy or the call throws.
	 */
	public String GetLogonAppKey(String serverip, String appid, String logonParam) {
		String retString = "";
		if(lock.tryLock())
		{
			try {
				if (reader != null) {
					if (reader.reader != null) {
						return reader.reader.GetLogonAppKey(serverip,appid,logonParam);
					}
				}
				return retString;
			} catch (Exception e) {

			} finally {
				lock.unlock();
			}
		}
		return retString;
	}

	/**
	 * Follows the same fallback rules as GetLogonAppKey.
	 */
	public String FindLogonAppKey(String serverip, String appid) {
		String retString = "";
		if(lock.tryLock())
		{
			try {
				if (reader != null) {
					if (reader.reader != null) {
						return reader.reader.FindLogonAppKey(serverip,appid);
					}
				}
				return retString;
			} catch (Exception e) {

			} finally {
				lock.unlock();
			}
		}
		return retString;
	}
	
}
