/*
 * Defines the int result codes returned across the reader SDK, including the
 * ErrCodeCommon_E_NotSupported value that CommonImpl's stub methods return. SUCCESS is 0, and
 * apart from SUCCESS_TYPE_BB (1) every other code is negative. The codes are grouped by source:
 * common codes run from -1 to -25 and -100 to -107, USB codes from -200 to -202, CCID codes from
 * -300 to -307, and smart-lock codes from -400 to -403. Each group has a base constant at the top
 * of its range. ErrCodeCommonBase equals SUCCESS, and ErrCodeCCID_E_BASE is the same value as
 * ErrCodeCCID_E_INIT_FAIL.
 */
package com.evtator.plsy.reader.sdk.common;

/**
 * Holds constants only, and callers compare codes by value, so names that share a value, such as
 * ErrCodeCCID_E_BASE and ErrCodeCCID_E_INIT_FAIL, can't be told apart. The CCID codes -301 to -305
 * are computed as ErrCodeCCID_E_INIT_FAIL minus 1 to 5, while -306 and -307 are written as
 * literals. Changing INIT_FAIL therefore shifts only the first five of those codes.
 */
public class ErrorCode {

	/**
	 * RTN_ReadBaseMsg and RTN_ReadBaseFPMsg in CommonImpl parse the data only when the read
	 * returns exactly this value.
	 */
	public static final int SUCCESS = 0;
	/**
	 * This is the only positive code, so it passes a ret > 0 test like the one in
	 * SDT_GetSAMIDToStr but fails a ret == SUCCESS test.
	 */
	public static final int SUCCESS_TYPE_BB = 1;
	// 对象未初始化
	public static final int ErrCodeCommon_E_ObjIsNull = -1;
	// 写数据时出错
	public static final int ErrCodeCommon_E_WriteDataFail = -2;
	// 等待串口回应超时
	public static final int ErrCodeCommon_E_WaitResponseTimeOut = -3;
	// 文件头校验错误
	public static final int ErrCodeCommon_E_CheckHeaderFail = -4;
	// 读指定长度数据时出错
	public static final int ErrCodeCommon_E_ReadMoreDataFail = -5;
	// 数据校验和出错
	public static final int ErrCodeCommon_E_ChecksumErr = -6;
	// 状态字校验错误
	public static final int ErrCodeCommon_E_ResponseStateWordErr = -7;
	// TypeA识读卡失败 9000
	public static final int ErrCodeCommon_E_NotFindCard = -8;
	// TypeA识读卡失败 其他非9000
	public static final int ErrCodeCommon_E_TypeAResponseAbnormal = -9;
	// 参数错误
	public static final int ErrCodeCommon_E_SetSAMPowerParamErr = -10;
	// APDU长度过长
	public static final int ErrCodeCommon_E_APDULengthTooLong = -11;
	// 输入缓冲区长度不足
	public static final int ErrCodeCommon_E_InBufferTooShort = -12;
	// 返回值长度不是期望的长度
	public static final int ErrCodeCommon_E_UnwantedRemainLen = -13;
	// 返回数据长度不足
	public static final int ErrCodeCommon_E_DataLen = -14;
	// 不支持的类型
	public static final int ErrCodeCommon_E_NotSupported = -15;
	// 验证设备失败，需要先调用验证设备才有权限操作
	public static final int ErrCodeCommon_E_AUTH_DEVICE_FAIL = -16;
	// 参数错误
	public static final int ErrCodeCommon_E_InvalidParam = -17;
	// 读取文件头失败
	public static final int ErrCodeCommon_E_ReadHeaderFail = -18;
	// 没有找到B卡
	public static final int ErrCodeCommon_E_FindBCardFail = -19;
	// 选择B卡失败
	public static final int ErrCodeCommon_E_SelectBCardFail = -20;
	// 读取B卡内容失败
	public static final int ErrCodeCommon_E_ReadBCardFail = -21;
	// B卡认证SAM失败
	public static final int ErrCodeCommon_E_BCardAuthSAM_AFail = -22;
	// SAM认证B卡失败
	public static final int ErrCodeCommon_E_SAM_AAuthBCardFail = -23;
	// 输入缓冲区加上命令长度过长
	public static final int ErrCodeCommon_E_InBufferTooLong = -24;
	// 读取数据失败
	public static final int ErrCodeCommon_E_ReadDataFail = -25;
	// 扇区号错误
	public static final int ErrCodeCommon_E_SectorNoErr = -100;
	// M1密码块号错误
	public static final int ErrCodeCommon_E_BlockNoErr = -101;
	// 加密类型错误
	public static final int ErrCodeCommon_E_EncyTypeErr = -102;
	// 模块型号未授权
	public static final int ErrCodeCommon_E_UnauthBymodel = -103;
	// 模块版本未授权
	public static final int ErrCodeCommon_E_UnauthByMcuversion = -104;
	// 模块StuffID未授权
	public static final int ErrCodeCommon_E_UnauthBySamid = -105;
	// 打开串口失败
	public static final int ErrCodeCommon_E_OPEN_FAIL = -106;
	// 串口没有读卡器
	public static final int ErrCodeCommon_E_NOT_FOUND_READER = -107;
	
	
	
	// 公共错误码基准值
	public static final int ErrCodeCommonBase = 0;
	
	/*
	 *  USB错误码
	 */
	// USB错误码基准值
	public static final int ErrCodeUSB_E_BASE = -200;
	// 获取的USB接口对象数量不符
	public static final int ErrCodeUSB_E_UNWANTED_INTERFACE_COUNT = -201;
	// VID、PID不匹配
	public static final int ErrCodeUSB_E_VID_PID_NOT_MATCH = -202;
	/*
	 *  CCID错误码
	 */
	// 初始化SDT_OpenPort方法时出错
	public static final int ErrCodeCCID_E_INIT_FAIL = -300;
	
	// CCID错误码基准值
	public static final int ErrCodeCCID_E_BASE = ErrCodeCCID_E_INIT_FAIL;
	// RTN_OpenSAM方法调用SCardEstablishContext出错
	public static final int ErrCodeCCID_E_SCARD_ESTABLISH_CONTEXT = ErrCodeCCID_E_INIT_FAIL - 1;
	// RTN_OpenSAM方法调用SCardListReaders出错
	public static final int ErrCodeCCID_E_SCARD_LIST_READERS = ErrCodeCCID_E_INIT_FAIL - 2;
	// RTN_OpenSAM方法调用SCardConnect出错
	public static final int ErrCodeCCID_E_SCARD_CONNECT = ErrCodeCCID_E_INIT_FAIL - 3;
	// RTN_OpenSAM方法名称不匹配
	public static final int ErrCodeCCID_E_NAME_NOT_MATCH = ErrCodeCCID_E_INIT_FAIL - 4;
	// RTN_CloseSAM方法调用SCardDisconnect出错
	public static final int ErrCodeCCID_E_SCARD_DISCONNECT = ErrCodeCCID_E_INIT_FAIL - 5;
	// RTN_CloseSAM方法调用SCardReleaseContext出错
	public static final int ErrCodeCCID_E_SCARD_RELEASE_CONTEXT = -306;
	// RTN_PSAMCard_SendCmd方法调用SCardTransmit出错
	public static final int ErrCodeCCID_E_SCARD_TRANSMIT = -307;
	
	/*
	 *  智能锁错误码
	 */
	// 不在白名单中
	public static final int ErrCodeSmartLock_E_NOT_IN_WHITELIST = -401;
	// 智能锁错误码基准值
	public static final int ErrCodeSmartLock_E_BASE = -400;
	// 应用已过期
	public static final int ErrCodeSmartLock_E_EXPIRE= -402;
	// 应用未授权
	public static final int ErrCodeSmartLock_E_UNAUTH= -403;
	
	
	
}
