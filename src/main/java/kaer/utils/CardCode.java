/*
 * Holds the integer status codes a card reader returns, each as a named constant with its Chinese
 * meaning, and two static lookups over them. convertErrorcode folds the many device codes into a
 * few negative category numbers, with 0 for success. errorCodeDescription turns one code into a
 * Chinese message for display. Both lookups switch on the same constants and keep no state, so
 * they can be called in any order. A constant added here gets a category or message only once a
 * case for it is added to the relevant switch.
 */
package kaer.utils;

/**
 * 卡控器码信息
 */
public class CardCode {

    /**
     * Device and SAM status codes. Every value in this class is distinct, and Java requires
     * distinct case labels, so a new constant that reuses an existing number cannot be placed in
     * either switch below.
     */
    public final static int KT8000_Success = 0;//操作成功
    public final static int KT8000_PortError =1;//端口打开失败、端口尚未打开、端口号不合法
    public final static int KT8000_Timeout =2;//接收超时，在规定的间内未到长度数据
    public final static int KT8000_TranslateError=3;//数据传输错误
    public final static int KT8000_COMUseless =5;//SAM_A 串口不可用，只 串口不可用，只 有 SDT_GetCOMBaud SDT_GetCOMBaud 函数 返
    public final static int KT8000_WltUnpackError =6;//解析照片出错
    public final static int KT8000_ConnectServerError =7;//服务器未连接
    public final static int KT8000_ParamError =8;// 参数为空或错误
    public final static int KT8000_OpenFileError =9;//打开文件失败
    public final static int KT8000_SelectCardError =129;// 选取居民身份证失败
    public final static int KT8000_FindCardError=128;// 寻找居民身份证失败
    public final static int KT8000_CardAuthFailed=50;// SAM_A 认证居民身份证失败
    public final static int KT8000_FingerprintError=55;//指纹信息验证错误
    public final static int KT8000_RandonNumFailed=71;//取随机数失败
    public final static int KT8000_ReadCardFailed=65;//读居民身份证操作失败
    public final static int KT8000_WrongCard=64;// 错误的卡
    public final static int KT8000_InfoLenError=63;//信息长度错误
    public final static int KT8000_VerifyInfoFailed=51;//信息验证失败
    public final static int KT8000_SAMVAuthFailed=49;//居民身份证认证SAM_A失败

    public final static int KT8000_SAMVSelfCheckError=96;// SAM_A 自检失败，不能接收命令
    public final static int KT8000_NoAuthSAMV=102;// SAM_A 没经过授权 ，无法使用
    public final static int KT8000_PreReadError=177;//读取数据格式错误
    public final static int KT8000_ClaimRemoteSAMVError=105;//远程获取samv失败
    public final static int KT8000_RemoteSAMVDeviceError=103;//远程samv设备错误
    public final static int KT8000_DataLengthError=17;//接收业务终端数据的长度错
    public final static int KT8000_CheckSumError=16;//接收业务终端数据的校验和错
    public final static int KT8000_CommandError=33;//接收业务终端的命令错误
    public final static int KT8000_UnauthorizedOperation=35;//越权操作
    public final static int KT8000_UnrecorgnizeError=36;//无法识别的错误
    public final static int KT8000_NotContent =145;// 居民身份证中无此项内容
    /**
     * Success has two values, this one and KT8000_Success (0), and convertErrorcode maps both to
     * 0.
     */
    public final static int KT8000_OperationSuccess =144;// 操作成功
    /**
     * convertErrorcode has no case for 159, so this code falls to its default and converts to -6.
     */
    public final static int KT8000_FindCardSuccess =159;//寻找居民身份证成功
    public final static int KT8000_UnknownError =160;// 未知错误
    public final static int KT8000_AlreadyOpened=161;//文件已打开，请不要重复操作


    /**
     * The SIM card codes 113 to 116 have messages in errorCodeDescription but no case in
     * convertErrorcode, so each one converts to -6.
     */
    public final static int KT8000_SIMCardNotInsert=113;//sim卡未插入
    public final static int KT8000_SIMCardUnrecorgnize=114;//sim卡插入但不识别
    public final static int KT8000_SIMCardNotRead=115;//sim卡插入但还未成功读取
    public final static int KT8000_SIMCardNotInit=116;//sim卡插入但还未初始化


    //应用相关的错误返回码
    public static final int KT8000_ReadBegin = 0x00010001;//开始读卡提示
    /**
     * This value and KT8000_ReadBegin (65537 and 65538) lie above 0xFFFF, outside the range of the
     * other codes. Neither lookup has a case for them, so errorCodeDescription returns its
     * cannot-parse text and convertErrorcode returns -6.
     */
    public static final int KT8000_ReadProgress = 0x00010002;//读卡更新进度
    public static final int KT8000_DecryptError=162;//解密失败
    public static final int KT8000_DeviceNotSupport=163;//不支持的设备
    public static final int KT8000_SemaphoreError=179;//操作未完成
    public static final int KT8000_StateError=180;//状态错误
    public static final int KT8000_NeedLogin=181;//未登录
    public static final int KT8000_PwdError=182;//用户名与密码不匹配
    public static final int KT8000_UnKnownUser=183;//用户名不存在
    public static final int KT8000_LimitedUser=184;//用户被限制登陆
    public static final int KT8000_LoginCMSError=178;//登录失败
    public static final int KT8000_NoAvailableDecoder=185;//无可用集群
    public static final int KT8000_READ_UNFINISHED=208;//读取未完成


    //蓝牙连接失败
    public static final int KT8000_BTH_Unconnceted=186;//蓝牙未连接
    /**
     * convertErrorcode maps codes 186 and 187 to -1, the same as the OTG codes. Code 188 has no
     * case there and yields -6.
     */
    public static final int KT8000_BTH_Broken=187;////蓝牙连接异常断开
    public static final int KT8000_BTH_BLOCK=188;//数据接收长度不符合要求，是否距离蓝牙过远

    //NFC错误信息
    public static final int KT8000_NFC_TagLost = 209;//身份证移动，读取失败
    /**
     * convertErrorcode maps NFC codes 209, 211 and 213 to -4, together with a failed card search.
     * Code 210 has no case there and yields -6.
     */
    public static final int KT8000_NFC_TECH_NotDiscover = 210;//不是Tech格式的卡
    public static final int KT8000_NFC_NFCB_NotDiscover = 211;//不是NfcB模式卡
    public static final int KT8000_NFC_NULL_TAG =  213;//获取到tag为空

    //OTG设备错误信息
    public static final int KT8000_OTG_Unconnected  = 217;//未发现设备
    /**
     * convertErrorcode maps the OTG codes 217 to 219 to -1, the same category as the two Bluetooth
     * link codes.
     */
    public static final int KT8000_OTG_PermissionDenied  = 218;//OTG设备没有获取权限
    public static final int KT8000_OTG_Unmatched  = 219;//vid或pid


    /**
     * Maps a device code to a coarse negative category, using shared case labels for codes with
     * the same outcome. The results are 0 for success, -1 for Bluetooth or OTG device problems, -4
     * when no card or tag is found, -7 for transfer or read failures, -9 for port or server
     * errors, -10 for a bad data format, -12 for a remote SAM claim, state error or unfinished
     * read, -5 for three listed codes and -6 for anything else.
     */
    public static int convertErrorcode(int errCode){
        // -5 is only the starting value. The three cases that just break return it, and every
        // other path overwrites it.
        int code=-5;
        switch (errCode)
        {
            case KT8000_Success:
            case KT8000_OperationSuccess:
                code=0;
                break;
            case KT8000_PortError:
            case KT8000_ConnectServerError:
                code=-9;
                break;
            // For example, 2 (timeout) and 65 (read failed) both give -7.
            case KT8000_Timeout:
            case KT8000_TranslateError:
            case KT8000_InfoLenError:
            case KT8000_ReadCardFailed:
                code=-7;
                break;
            // these keep the initial value -5
            case KT8000_CommandError:
            case KT8000_RemoteSAMVDeviceError:
            case KT8000_NoAvailableDecoder:
                break;
            // Returns -12, the same number as the state-error and unfinished-read cases further
            // down, though those are a separate case group.
            case KT8000_ClaimRemoteSAMVError:
                code=-12;
                break;
            case KT8000_FindCardError:
            case KT8000_NFC_TagLost://身份证移动，读取失败
            case KT8000_NFC_NFCB_NotDiscover://不是NfcB模式卡
            case KT8000_NFC_NULL_TAG://获取到tag为空
                code=-4;
                break;
            case KT8000_PreReadError:
                code=-10;
                break;
            case KT8000_StateError:
            case KT8000_READ_UNFINISHED:
                code=-12;
                break;
            case KT8000_BTH_Unconnceted:
            case KT8000_BTH_Broken:
            case KT8000_OTG_Unconnected:
            case KT8000_OTG_PermissionDenied:
            case KT8000_OTG_Unmatched:
                code=-1;
                break;
            // Any code without a case returns -6, for example 64 (wrong card) or 50 (card
            // authentication failed).
            default:
                code=-6;
                break;
        }

        return code;
    }


    /**
     * 获取错误码描述
     */
    public static String errorCodeDescription(int errCode) {
        String value = "";
        value = String.valueOf(errCode);
        String typePassport = "";
        // Each case assigns the Chinese text for one constant, and the method has no side effects.
        // Every branch assigns a literal or a concatenation, so the result is never null.
        switch (errCode) {
            case KT8000_Success:
                typePassport = "操作成功";
                break;
            case KT8000_PortError:
                typePassport = "端口打开失败、端口尚未打开、端口号不合法";
                break;
            case KT8000_Timeout:
                typePassport = "接收超时，在规定的间内未到长度数据";
                break;
            case KT8000_TranslateError:
                typePassport = "数据传输错误";
                break;
            // Unlike the other messages, this one ends with an English suffix after the comma.
            case KT8000_COMUseless:
                typePassport = "SAM_A 串口不可用，只 串口不可用，只 有 SDT_GetCOMBaud SDT_GetCOMBaud 函数 返,not useful";
                break;
            case KT8000_WltUnpackError:
                typePassport = "解析照片出错";
                break;
            case KT8000_ConnectServerError:
                typePassport = "服务器未连接";
                break;
            case KT8000_ParamError:// 参数为空或错误
                typePassport = "参数为空或错误";
                break;
            case KT8000_OpenFileError:
                typePassport = "打开文件失败";
                break;
            case KT8000_SelectCardError:// 选取居民身份证失败
                typePassport = "选取居民身份证失败";
                break;
            case KT8000_FindCardError:// 寻找居民身份证失败
                typePassport = "寻找居民身份证失败";
                break;
            case KT8000_CardAuthFailed:// SAM_A 认证居民身份证失败
                typePassport = "SAM_A认证居民身份证居民身份证失败";
                break;
            case KT8000_FingerprintError:
                typePassport = "指纹信息验证错误";
                break;
            case KT8000_RandonNumFailed:
                typePassport = "取随机数失败";
                break;
            case KT8000_ReadCardFailed:
                typePassport = "读居民身份证操作失败";
                break;
            case KT8000_WrongCard:// 错误的卡
                typePassport = "错误的卡";
                break;
            case KT8000_InfoLenError:
                typePassport = "信息长度错误";
                break;
            case KT8000_VerifyInfoFailed:
                typePassport = "信息验证失败";
                break;
            case KT8000_SAMVAuthFailed:
                typePassport = "居民身份证认证SAM_A失败";
                break;
            case KT8000_SAMVSelfCheckError:// SAM_A 自检失败，不能接收命令
                typePassport = "SAM_A 自检失败，不能接收命令";
                break;
            case KT8000_NoAuthSAMV:// SAM_A 没经过授权 ，无法使用
                typePassport = "SAM_A 没经过授权 ，无法使用";
                break;
            case KT8000_PreReadError:
                typePassport = "读取数据格式错误";
                break;
            case KT8000_ClaimRemoteSAMVError:
                typePassport = "远程获取samv失败";
                break;
            case KT8000_RemoteSAMVDeviceError:
                typePassport = "远程samv设备错误";
                break;
            case KT8000_DataLengthError:
                typePassport = "接收业务终端数据的长度错";
                break;
            case KT8000_CheckSumError:
                typePassport = "接收业务终端数据的校验和错";
                break;
            case KT8000_CommandError:
                typePassport = "接收业务终端的命令错误";
                break;
            case KT8000_UnauthorizedOperation:
                typePassport = "越权操作";
                break;
            case KT8000_UnrecorgnizeError:
                typePassport = "无法识别的错误";
                break;
            case KT8000_NotContent:// 居民身份证中无此项内容
                typePassport = "居民身份证中无此项内容";
                break;
            case KT8000_OperationSuccess:// 操作成功
                typePassport = "操作成功";
                break;
            case KT8000_FindCardSuccess:
                typePassport = "寻找居民身份证成功";
                break;
            case KT8000_UnknownError:// 未知错误
                typePassport = "未知错误";
                break;
            case KT8000_AlreadyOpened:
                typePassport = "文件已打开，请不要重复操作";
                break;
            case KT8000_PwdError:
                typePassport = "用户名与密码不匹配";
                break;
            case KT8000_UnKnownUser:
                typePassport = "用户名不存在";
                break;
            case KT8000_LimitedUser:
                typePassport = "用户被限制登陆";
                break;
            // This message text differs slightly from the constant's inline comment, and only this
            // string reaches callers.
            case KT8000_NoAvailableDecoder:
                typePassport = "无可用解码集群";
                break;
            case KT8000_BTH_Unconnceted:
                typePassport = "蓝牙未连接";
                break;
            case KT8000_BTH_Broken:
                typePassport = "蓝牙连接异常断开";
                break;
            case KT8000_BTH_BLOCK:
                typePassport = "数据接收长度不符合要求，是否距离蓝牙过远";
                break;
            case KT8000_LoginCMSError:
                typePassport = "登录失败";
                break;
            case KT8000_SemaphoreError:
                typePassport = "操作未完成";
                break;
            case KT8000_StateError:
                typePassport = "状态错误";
                break;
            case KT8000_DecryptError:
                typePassport = "解密失败";
                break;
            case KT8000_DeviceNotSupport:
                typePassport = "不支持的设备";
                break;
            case KT8000_NeedLogin:
                typePassport = "未登录";
                break;
            case KT8000_READ_UNFINISHED:
                typePassport = "读取未完成";
                break;
            case KT8000_NFC_TagLost:
                typePassport = "身份证移动，读取失败";
                break;
            case KT8000_NFC_TECH_NotDiscover:
                typePassport = "不是Tech格式的卡";
                break;
            case KT8000_NFC_NFCB_NotDiscover:
                typePassport = "不是NfcB模式卡";
                break;
            case KT8000_NFC_NULL_TAG:
                typePassport = "获取到tag为空";
                break;
            // This message covers both no device plugged into the USB port and a device that is
            // plugged in but not recognised.
            case KT8000_OTG_Unconnected:
                typePassport = "usb口没有插入设备，或插入不识别";
                break;
            case KT8000_OTG_PermissionDenied:
                typePassport = "OTG设备没有获取到许可";
                break;
            case KT8000_OTG_Unmatched:
                typePassport = "设备vid或pid不满足要求";
                break;
            case KT8000_SIMCardNotInsert:
                typePassport = "sim卡未插入";
                break;
            case KT8000_SIMCardUnrecorgnize:
                typePassport = "sim卡插入但不识别";
                break;
            case KT8000_SIMCardNotRead:
                typePassport = "sim卡插入但还未成功读取";
                break;
            case KT8000_SIMCardNotInit:
                typePassport = "sim卡插入但还未初始化";
                break;

            // A code without a case gets a message that embeds the number, so 65537 gives
            // 错误码65537无法解析.
            default:
                typePassport = "错误码" + errCode + "无法解析";
                break;
        }
        return typePassport;
    }
}
