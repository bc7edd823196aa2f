/*
 * Callback contract for user info, read progress and device-open failures.
 */
package com.obdeLor;

public interface  ActiveCallBack {
	void setUserInfo(String userInfo);
	void readProgress(int value);
	void DeviceOpenFailed(boolean bUsbDevice, boolean bUsbPermissionError);
}
