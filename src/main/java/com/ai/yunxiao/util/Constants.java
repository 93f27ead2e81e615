/*
 * Holds app-wide constants: an encryption key, integer request-type codes 1 to 4, the parameter
 * names used in requests and replies, and reverify-type codes kept as strings.
 */
package com.ai.yunxiao.util;

/**
 * @ClassName: Constants
 * @Description: (变量参数常量定义)
 *
 */
public class Constants {

	/** 密码加密密钥 */
    public static final String PASSWORD_CRYPT_KEY = "YOUR_KEY";
	
	/** 账号联动校验 */
    public static final int REQUEST_NAME = 1;
    public static final int REQUEST_IDENTITY = 2;
    public static final int REQUEST_PHONE = 3;
    public static final int REQUEST_ALIPAY = 4;
    
    /** 账号联动校验 */
	public static final String PARAM_REQUESTCODE = "requestcode";
	public static final String PARAM_REQUESTTYPE = "requesttype";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_IDENTITY = "identity";
	public static final String PARAM_PIC = "pic";
	public static final String PARAM_URL = "url";
	public static final String PARAM_DATA = "data";
	
	//重新验证类型  0:手机号重置密码,1:支付宝账户密码确认,2:操作支付宝账户变更
	public static final String REVERIFY_TYPE_PHONE = "0";
    public static final String REVERIFY_TYPE_ALIPAY = "1";
    public static final String REVERIFY_TYPE_CHANGE_ACCOUNT = "2";

}
