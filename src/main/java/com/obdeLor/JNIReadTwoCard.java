/*
 * Loads the native readTwoCard-lib library and declares its native entry points for server setup,
 * app-key logon, device authorization and card reads. The private methods work through the static
 * m_yzwlCallBack TwoCardReader: progress goes to its callBack, decoded text accumulates in its
 * timingInfo, and 64-byte USB bulk transfers use its usbConnection and endpoints. Those methods do
 * nothing or return false until m_yzwlCallBack is assigned, and transfers also need the connection
 * and both endpoints set. The rest gather device identifiers (IMEI, serial number, wlan0 MAC) from
 * the Context and system, mostly falling back to empty strings.
 */
package com.obdeLor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class JNIReadTwoCard {
	private String m_szSN = null;
	private Context m_thiscontext = null;
	/**
	 * Static, so one reader is shared by every instance; each private bridge method checks it for
	 * null first.
	 */
	public static TwoCardReader m_yzwlCallBack;
	static {
        // Runs once at class initialization; if the library cannot load, the class fails to
        // initialize and no native method is usable.
        System.loadLibrary("readTwoCard-lib");
    }

	public JNIReadTwoCard(Context context) {
		m_thiscontext = context;
	}
	
	/**
	 * Null and empty arrays both count as zero; the scan stops at the first nonzero byte, so
	 * {0,0,1} returns false.
	 */
	public static boolean isZero(byte []b){  
	    if(b == null)   return true;  
	    for(int i=0; i<b.length; i++){  
	        if(b[i] != 0){  
	        	return false;
	        }
	    }  
	    return true;  
	}
	
    // 设置服务器地址
    public native void setServerInfo(String url, boolean https);
    
    
    public native String FindLogonAppKey(String devcode,String packname_sign);

    public native int GetVerificationCode(String devcode);
    
    public native String GetLogonAppKey(String devcode,String packname_sign,String verifycode);
    
 // 获取app key使用次数
    public native int GetAppKeyUseNum(String appkey,String devcode);

    public native boolean getEpassportDeviceAuth(Context context,String devcode,String appkey);

    public native void retEpassportDeviceAuth(boolean bAuth);

    public native boolean getTwoCardInfo(Object device, Context context, String pwd, TwoCardByteArray cardByteArray, boolean front,String headImagePath);

    public native int getErrorCode();

    public native String getErrorInfo();
    
    public native String getTwqCardSN(Object device);

    public native String getACardSN(Object device);
    
    /**
     * The value is dropped unless both the reader and its callBack are set.
     */
    private void callBackrReadProgress(int value) {	
    	if(m_yzwlCallBack == null) { return; }
    	if(m_yzwlCallBack.callBack != null) {
    		m_yzwlCallBack.callBack.readProgress(value);
    	}
    }
    
    /**
     * Each chunk is decoded as UTF-8, trimmed and appended, so timingInfo grows across calls and
     * whitespace at chunk edges is lost.
     */
    private void callBackUserInfo(byte []b) {
    	if(m_yzwlCallBack == null) { return; }
    	
    	try {
    		m_yzwlCallBack.timingInfo += new String(b, 0, b.length, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * flag true receives and false sends, always 64 bytes with a 3000 ms timeout; b needs at least
     * 65 bytes because a received packet is shifted right by one to make room for a length prefix.
     */
    private boolean callBackProcess(boolean flag, byte []b) {
    	if(m_yzwlCallBack == null) { return false; }
    	
        int nDataLen=b.length;
        int  nTimeout = 3000;
        
        if(m_yzwlCallBack.usbConnection == null || m_yzwlCallBack.outEndpoint==null || m_yzwlCallBack.inEndpoint == null) { return false; }
        
        if(nDataLen < 64+1) { return false; }
        
        if(true==flag){                         //接收数据
        	// Clearing b[0] makes a loop that never saw a nonzero first byte detectable
        	// afterwards.
        	b[0]=0;
            int i=0;
            int nLen;
            // 最多重试 3000 次，直到读到非零首字节
            do {
                // A result of zero or less ends the loop; a reply starting with zero is discarded
                // and read again, and i runs from 0 through 3000, allowing up to 3001 reads.
                nLen=m_yzwlCallBack.usbConnection.bulkTransfer(m_yzwlCallBack.inEndpoint,b, 64, nTimeout);
                if (nLen<=0) {       
                	break;
                }
                if(b[0]!=0)   {
                	// arraycopy handles the overlapping shift; after it, a full packet leaves b[0]
                	// as 64 and the data in b[1..64].
                	System.arraycopy(b, 0, b, 1, nLen);
                    b[0] =(byte)nLen;
                    break;  
                }
            } while (++i <= nTimeout);
            // Fails if the final transfer was not a full 64 bytes, or when every reply started
            // with zero.
            if(nLen!=64 || b[0]==0){
                return false;
            }
        }
        else{                                  //发送数据
            // The first 64 bytes of b are sent unchanged; any count other than 64 counts as
            // failure.
            int  nLen=m_yzwlCallBack.usbConnection.bulkTransfer(m_yzwlCallBack.outEndpoint, b , 64, nTimeout);
            if(nLen !=64){
                return false;
            }
        }
        return true;
    }
    
    private boolean callBackExtendIdDeviceProcess(Object usbDevice, byte []b) {
    	if(m_yzwlCallBack == null) { return false; }
    	
    	// Delegates to the static TwoCardReader method, but only once a reader is registered.
    	return TwoCardReader.callBackExtendIdDeviceProcess(usbDevice, b);
    }
    
    /**
     * Returns "" for a null context, a missing telephony service, a missing READ_PHONE_STATE
     * grant, or any exception thrown by getDeviceId.
     */
    private String getIMEINo() {
    	if(m_thiscontext == null) {
    		return "";
    	}
    	
    	try {   
    		TelephonyManager tm = (TelephonyManager) m_thiscontext.getSystemService(Context.TELEPHONY_SERVICE);   
    		if(null == tm) { return ""; }   
            // 这个方法是需要权限的(获取设备唯一识别码)
            if (ActivityCompat.checkSelfPermission(m_thiscontext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
    		String imei = tm.getDeviceId(); 
    		return imei;
		} catch (Exception e) {
			return "";
		}
    	

    }

	private String getDeviceSN() {
		String SN = "";
		final String[] deviceProperty = new String[]{"ro.boot.serialno", "ro.serialno"};
        try {

			// Only the first property name, ro.boot.serialno, is read, through reflection on the
			// hidden SystemProperties.get.
			String serial = deviceProperty[0];
            String tempSN = null;
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                tempSN = (String) get.invoke(null, serial);
            } catch (Exception e) {
                e.printStackTrace();
                tempSN = "";
            }
            // A null result from invoke throws here and is caught by the outer handler, so SN
            // stays "".
            if (!tempSN.isEmpty())
                SN = tempSN;

        } catch (Exception e) {
        }
        return SN;
    }
    
    private String getSerialNo() {
        String SN = "";
		String serialNum = getDeviceSN();
		if (!serialNum.isEmpty()) {
			SN = serialNum;
		} else {
			// Build.SERIAL is used only when the system property gave an empty string.
			SN = Build.SERIAL;
		}
        return SN;
    }
    
    private String getMacAddress1(Context context) {
    	if(context == null) return "";
    	WifiManager manager = (WifiManager) context
    			.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	if(null == manager) { return ""; }
    	WifiInfo macInfo = null;
    	try {
    		macInfo = manager.getConnectionInfo(); 
    		
		} catch (Exception e) {
			macInfo = null;
		}

		if (macInfo == null) {
			// Unlike the empty-string cases above, a missing connection info yields null, which
			// getMacAddress passes on as its result.
			return null;
		} else {
			return macInfo.getMacAddress();
		}
    }
    
    private String getMacAddress2() {
    	String address = "";
    	BufferedReader bufferedReader = null;
    	try {
    		bufferedReader = new BufferedReader(
    			 new FileReader(new File("/sys/class/net/wlan0/address")));
    		// Only the first line of the sysfs address file is read; any IOException yields "".
    		address = bufferedReader.readLine();
    	} catch (IOException e) {
    		// -file not found
    		// -error reading file
    		address = "";
    		e.printStackTrace();
    	}
    	return address;
    }

	private static String getMacAddress3() {
	   try {
		   Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
		   while (networkInterfaces.hasMoreElements()) {
			   NetworkInterface networkInterface = networkInterfaces.nextElement();
			   byte[] HardwareAddress = networkInterface.getHardwareAddress();
			   if (HardwareAddress == null || HardwareAddress.length == 0) {
				   continue;
			   }
			   StringBuilder MacAddress = new StringBuilder();
			   for (byte b : HardwareAddress) {
				   // Each byte becomes two uppercase hex digits plus a colon, e.g. 0x0A and
				   // (byte)0xB1 give "0A:B1:".
				   MacAddress.append(String.format("%02X:", b));
			   }
			   if (MacAddress.length() > 0) {
				   // Drops the trailing colon, turning "0A:B1:" into "0A:B1".
				   MacAddress.deleteCharAt(MacAddress.length() - 1);
			   }
			   String Name = networkInterface.getName();
			   String mac = MacAddress.toString();	 
				// Only wlan0 is returned; other interfaces are formatted and skipped, and ""
				// results when no wlan0 exists or enumeration throws.
				if (Name.equalsIgnoreCase("wlan0")) {
				   return mac;
			   }
		   }
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	   return "";
   }
    
    /**
     * Tries the NetworkInterface scan, then the sysfs file, then WifiManager, returning the first
     * non-empty result.
     */
    private String getMacAddress() {
    	String mac = getMacAddress3();
    	if(mac.isEmpty()) {
    		mac = getMacAddress2();
    	}else {
    		return mac;
    	}
    	if(mac.isEmpty()) {
    		mac = getMacAddress1(m_thiscontext);
    	}
    	return mac;
    }
}
