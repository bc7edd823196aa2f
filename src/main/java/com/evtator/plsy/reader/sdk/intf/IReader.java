package com.evtator.plsy.reader.sdk.intf;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.evtator.plsy.reader.sdk.common.Info;

/**
 * 读卡器接口类
 *
 */
public interface IReader {
    /**
     * Kept in step with getSDKVersion(), whose documented example returns this same string; change
     * both together.
     */
    String SDKVersion = "V2.3.1";

    /**
     * 获取当前sdk的版本，<b>不需要打开设备</b>
     * @return 例如 V2.3.1
     */
    String getSDKVersion();

    /**
     * 使指纹读卡器处于使能状态，<b>不需要打开设备</b>
     * @return 0 表示成功 &lt;0错误代码
     */
    int RTN_Authenticate();

    /**
     * 判断当前阅读器是否处于调试模式，默认为非调试模式，<b>不需要打开设备</b>
     * @return true：调试模式  false：非调试模式
     * @see #setDebug(boolean)
     */
    boolean isDebug();

    /**
     * 设置当前阅读器的调试模式，默认为非调试模式，<b>不需要打开设备</b>
     * @param debug  true：调试模式  false：非调试模式
     */
    void setDebug(boolean debug);

    /**
     * 设置阅读器的端口号，<b>不需要打开设备</b>
     * @param port_name  端口名如/dev/ttyS1
     * @see #setBaudrate(int)
     */
    void setPortName(String port_name);

    /**
     * 设置阅读器通信和打开的波特率，<b>不需要打开设备</b>
     * @param baudrate  需要设置的波特率
     * @see #getBaudrate()
     * @see #setPortName(String)
     */
    void setBaudrate(int baudrate);

    /**
     * 获取阅读器通信的波特率，<b>不需要打开设备</b>
     * @see #setBaudrate(int)
     * @return  当前阅读器的波特率
     */
    int getBaudrate();

    /**
     * 获取阅读器通信过程中使用的端口号，<b>不需要打开设备</b>
     * @see #setPortName(String)
     * @return 当前阅读器使用的端口号
     */
    String getPortName();

    /**
     * 阅读器的端口号和波特率一次性以函数参数形式传入，<b>不需要打开设备</b>
     * @param portName 端口名称如/dev/ttyS1
     * @param baudrate 波特率
     */
    void SDT_SetPortParam(String portName, int baudrate);

    /**
     * 以阅读器指定的波特率和连接的端口号打开阅读器，
     * 对应的关闭方式为SDT_ClosePort()
     *
     * @return 0 表示成功 &lt;0错误代码
     */
    int SDT_OpenPort();

    /**
     * 以传入的端口号和波特率打开阅读器
     * @param portName 端口名称如/dev/ttyS1
     * @param baudrate 波特率
     * @return 0 表示成功 &lt;0错误代码
     */
    int SDT_OpenPort(String portName, int baudrate);

    /**
     * Support Usb-To-Serial device, Manager it by yourself.
     * @param manager UsbManager which create by system services.
     * @param device UsbDevice which connected to the phone.
     * @return 0 表示成功 &lt;0错误代码
     */
    int SDT_OpenPort(UsbManager manager, UsbDevice device);

    /**
     * 阅读器使用蓝牙通信
     * @param device 需要连接的设备，是扫描得到的结果
     * @return 0 表示成功 &lt;0错误代码
     */
    int SDT_OpenPort(BluetoothDevice device);

    /**
     * 关闭阅读器打开的串口
     * @return 0 表示成功 &lt;0错误代码
     */
    int SDT_ClosePort();

    /**
     * 读卡器寻卡
     * @param pcb  一个1字节的数据作为数据块校验字节
     * @return 0 表示没有卡或者表示命令读取卡失败,1表示找到卡
     */
    int SDT_FindIDCard(byte[] pcb);

    /**
     * 读取符合国标条件的身份证号
     * @param pcb 一个1字节的数据作为数据块校验字节
     * @return 0表示成功 &lt;0错误代码
     */
    int SDT_ReadIINSNDN(byte[] pcb);

    /**
     * 读追加住址信息
     * @param content
     *            追加住址信息的内容
     * @return 0表示成功 &lt;0错误代码
     */
    int SDT_ReadNewAppMsg(byte[] content);

    /**
     * 读追加住址信息并解码
     * @param info 返回解码后的追加住址信息
     * @return 0表示成功 &lt;0错误代码
     */
    int RTN_ReadNewAppMsg(Info.MoreAddrInfo info);

    /**
     * Decode base info
     * @param content return by SDT_ReadBaseMsg, utf-16le
     * @param retInfo  return decode result
     */
    void RTN_DecodeBaseMsg(byte[] content, Info.IDCardInfo retInfo);

    /**
     * 老的应用安全机制读基本信息，信息主要包括身份证，姓名，性别，民族，出生日期，住址，
     * 有效期限，签发机关，16进制字符窜，其中姓名遵照国标使用了空格分割两个字的名字,
     * 本函数没有对数据复制，比较适用于c/c++
     * @param content
     *          基本信息的内容，内容以16进制存储
     * @return 0表示成功 &lt;0错误代码
     */
    int SDT_ReadBaseMsg(byte[] content);

    /**
     * 读基本信息并解码
     * @param info 返回解码后的基本信息
     * @return 0表示成功 &lt;0错误代码
     */
    int RTN_ReadBaseMsg(Info.IDCardInfo info);

    /**
     * 老的应用安全机制读基本信息，信息主要包括身份证基本信息,
     * 指纹，其中姓名遵照国标使用了空格分割两个字的名字,
     * 本函数没有对数据复制，比较适用于c/c++
     * @param content
     *          基本信息的内容，内容以16进制存储
     * @return 0表示成功 &lt;0错误代码
     */
    int SDT_ReadBaseFPMsg(byte[] content);

    /**
     * 读基本信息和指纹并解码
     * @param info 返回解码后的基本信息和指纹
     * @return 0表示成功 &lt;0错误代码
     */
    int RTN_ReadBaseFPMsg(Info.IDCardInfo info);

    /**
     * Decode base info
     * @param content return by SDT_ReadBaseMsg, utf-16le
     * @return decode result
     */
    Info.IDCardInfo DecodeBaseMsg(byte[] content );

    /**
     * Decode base info and fingerprint
     * @param content return by SDT_ReadBaseFPMsg, utf-16le
     * @return decode result
     */
    Info.IDCardInfo DecodeBaseFPMsg(byte[] content);

    /**
     * 解码照片数据
     * @param wlt 照片的wlt数据
     * @return 解码后的照片
     */
    Bitmap RTN_DecodeWlt(byte[] wlt);

    /**
     * 读卡器选卡
     * @param content
     *          当读卡操作正常时，返回8字节的卡序列号，其他则为错误代码
     * @return 返回读卡的状态
     * <li>0 寻卡失败 </li>
     * <li>1 寻卡成功  </li>
     * <li>-1 串口没有打开  </li>
     * <li>-4 读卡器对命令返回失败或返回的有效数据长度不够  </li>
     * <li>-5 读卡超时  </li>
     * <li>-6 读卡中断，可能是读卡器突然被拔掉  </li>
     */
    int SDT_SelectIDCard(byte[] content);

    /**
     * 读取模块系统版本信息
     * @return <0失败 >0 表明对应模块版本信息的数据长度
     */
    int RTN_TypeAGetMcuVersion(byte[] moduType);

    /**
     * typeA mifare S50/S70 Search Card
     * @return <0失败 其他值为卡号长度
     */
    int RTN_TypeASearch();

    /**
     * typeA CPU card activate
     * @return <0失败
     */
    int RTN_TypeACpuActive();

    /**
     * typeA mifare S50/S70 authenticate
     * @param authMode A or B key
     * @param addr block address
     * @param keyMode key mode
     * @param key the key
     * @return <0 error 0 success
     */
    int RTN_TypeAAuth(byte authMode, byte addr, byte keyMode, byte[] key);

    /**
     * typeA mifare S50/S70 read and write data
     * @param authMode A or B key
     * @param addr read and write address
     * @param data return data
     * @return <0 error   >=0 return data's length
     */
    int RTN_TypeAReadBlock(byte authMode, byte addr, byte[] data);

    /**
     * typeA mifare S50/S70 read and write data
     * @param authMode A or B key
     * @param addr read and write address
     * @param data the data to write
     * @return <0 error 0 success
     */
    int RTN_TypeAWriteBlock(byte authMode, byte addr, byte[] data);

    /**
     *
     * @param authMode A or B key
     * @param addr read and write address
     * @param sourceAddr source address
     * @param data the data to write
     * @return error code 0 success
     */
    int RTN_TypeAChangeValue(byte authMode, byte addr, byte sourceAddr, byte[] data);

    /**
     * transfer a value block of mifare S50/S70
     * @param authMode A or B key
     * @param addr target address
     * @param sourceAddr source address
     * @return error code 0 success
     */
    int RTN_TypeATransferResume(byte authMode, byte addr, byte sourceAddr);

    /**
     * set PM and ACR when writing data in S50/S70
     * @param authMode A or B key
     * @param addr write address
     * @param pwd
     * @param acr
     * @param data
     * @return error code 0 success
     */
    int RTN_TypeAWriteControl(byte authMode, byte addr, byte[] pwd, byte[] acr, byte[] data);

    /**
     * read value from a value block in S50/S70
     * @param authMode A or B key
     * @param addr read address
     * @param value return value
     * @return error code 0 success
     */
    int RTN_TypeAReadValue(byte authMode, byte addr, byte[] value);

    /**
     * write value to a value block in S50/S70
     * @param authMode A or B key
     * @param addr write address
     * @param value the value to write
     * @return error code 0 success
     */
    int RTN_TypeAWriteValue(byte authMode, byte addr, byte[] value);

    /**
     *  Set the MCU to sleep
     */
    int RTN_TypeASetMcuSleep();

    /**
     * read mifare S50/S70 block data with the given key
     * @param authMode A or B key
     * @param addr
     * @param keyMode
     * @param key
     * @param data
     * @return <0 error =0 success
     */
    int RTN_TypeAReadBlockEncy(byte authMode, byte addr, byte keyMode, byte[] key, byte[] data);

    /**
     * write mifare S50/S70 block data with the given key
     * @param authMode A or B key
     * @param addr
     * @param keyMode
     * @param key
     * @param data
     * @return <0 error =0 success
     */
    int RTN_TypeAWriteBlockEncy(byte authMode, byte addr, byte keyMode, byte[] key, byte[] data);

    /**
     * True or false of the buzzer and LED after a valid action is completed
     * @param openBeep buzzer
     * @param openLed
     * @param time The unit is 0.1 seconds
     * @return error code 0 success
     */
    int RTN_TypeABeepLed(boolean openBeep, boolean openLed, int time);

    /**
     * get the current mifare S50/S70 card ID
     * @param cid
     * @return <0 error   >=0 return data length
     */
    int RTN_TypeAReadCID(byte[] cid);

    /**
     * get the current B card ID
     * @param cid
     * @return <0 error   >=0 return data length
     */
    int RTN_TypeAReadBCardCID(byte[] cid);

    /**
     * Turn off MCU RF field
     * @return <0 error   ==0 success
     */
    int RTN_TypeACloseFieldStrength();

    /**
     * TypeA CPU card deactivate
     * @return <0 error   ==0 success
     */
    int RTN_TypeACpuDeactive();

    /**
     * CPU send APDU command
     * @param sendBuf
     * @param recvBuf
     * @return <0 error  >=0 return data
     */
    int RTN_TypeACpuAPDU(byte[] sendBuf, byte[] recvBuf);

    /**
     * read data in mifare0
     * @param addr
     * @param data
     * @return <0 error   >=0 return data length
     */
    int RTN_TypeAReadUltraLightCard(byte addr, byte[] data);

    /**
     * write data in mifare0
     * @param addr
     * @param data
     * @return <0 error   ==0 success
     */
    int RTN_TypeAWriteUltraLightCard(byte addr, byte[] data);

    /**
     * 设置SAM的电源
     * @param powerOn 电源状态
     * @return 0:成功 &lt;0错误代码
     */
    int RTN_SetSAMPower(int powerOn);

    /**
     * 在自定义模式下可以自行编写命令，发送到外部卡上读数据
     * @param readCmd 需要发送到外部卡到的数据
     * @param cmdLen 发送的数据长度
     * @param resp 外部卡返回到的数据
     * @param timeout 获取外部卡的响应时间
     * @return 返回数据长度 &lt;0错误代码
     */
    int RTN_PSAMCard_SendCmd(byte[] readCmd, int cmdLen, byte[] resp, int timeout);

    /**
     * psam卡下电
     * @return 0:成功 &lt;0错误代码
     */
    int RTN_PSAMCard_PowerOff();

    /**
     * 获取psam设备应答
     * @param socket 选择当前需要操作的socket
     * @param powerType 选择当前socket的电源类型
     * @param exchangeProtocol 选择是否切换TPDU/APDU or T=0/T=1
     * @param respData 内部卡响应的数据
     * @return 相应数据长度 &lt;0错误代码
     */
    int RTN_PSAMCard_ATRS(byte socket, byte powerType, byte exchangeProtocol, byte[] respData);

    /**
     *  Reset the reader to enter the GSAM card mode.
     * @return 0:成功 &lt;0错误代码
     */
    int RTN_OpenSAM();

    /**
     * Turn off SAM power and reset the card socket state.
     * @return 0:成功 &lt;0错误代码
     */
    int RTN_CloseSAM();

    /**
     * Reset SAM
     * @return 0:成功 &lt;0错误代码
     */
    int RTN_ResetSAM();

    /**
     * Get the status of the current device CPU card,Whether the card is inserted into CPU slot
     * @return <0 failed （Card slot blocking）
     * >0 success （1:Card pulled out first;2:Insert card (no power on), not activated，3: Powered up (but not reset)
                 4:Reset (restoring ATR))
     */
    int SDT_GetSAMStatus();

    /**
     * Used to obtain the ID information of the CPU card
     * @param samid get return the ID information of the CPU card
     * @return <0 failed  other Fetch ID success
     */
    int SDT_GetSAMID(byte[] samid);

    /**
     *  read SAM-ID and to string
     * @return <0 failed  other Fetch ID success
     */
    int SDT_GetSAMIDToStr(Info.SAMIDInfo info);

    /**
     * 智能锁获取IMEI
     */
    int smartLockGetIMEI(byte[] imei);

    /**
     * 智能锁开锁
     */
    int smartLockOpen(int removeDefenceMode, byte cardType, byte cardNumLen);

    /**
     * write log
     * @param strMessage
     */
    void writeLog(String strMessage);
}
