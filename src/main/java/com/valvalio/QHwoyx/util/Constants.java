/*
 * Gathers the fixed strings and numbers shared across the app. These cover app identifiers,
 * delivery, business, purchase, marketing and payment codes, menu identifiers, request parameter
 * names, permission names and settings keys. They also hold the endpoints and request codes for
 * two identity card readers. Codes are kept as strings, so comparisons must use equals on the
 * exact text. Both reader groups use request codes 1, 2 and 3 for the same three operations, so
 * only the server and port tell the readers apart.
 */
package com.valvalio.QHwoyx.util;

public class Constants {
	/******************** 网络常量 ***********************/

	/**
	 * APP appkey
	 */
	public static final String APP_KEY = "woyx_android";

	/**
	 * APP_TYPE is held as text, not as an int, like APP_KEY.
	 */
	public static final String APP_TYPE = "31";

	/************** 常量key ***************/
	public static final String DELIVERY_TYPE_ZITI = "1001";
	/**
	 * Delivery codes share their text with other groups. 1001 and 1002 also appear as ID_CONTRACT
	 * and ID_CARD, and 1004 appears as ID_PHONE, so a bare code value cannot tell which group it
	 * belongs to.
	 */
	public static final String DELIVERY_TYPE_HOME = "1002";
	public static final String DELIVERY_TYPE_HOME_EMG = "1003";
	public static final String DELIVERY_TYPE_POST = "1004";

	/** 购物车业务类型:套餐1009、宽带1011、合约机1012、手机1004、配件1005、eCare1016 **/
	public static final String ID_MODULE1009 = "1009";
	/**
	 * ID_MODULE1010 is the one business type not named in the comment above. Each constant name
	 * repeats its own code value.
	 */
	public static final String ID_MODULE1010 = "1010";
	public static final String ID_BROADBAND = "1011";
	public static final String ID_MODULE1012 = "1012";
	public static final String ID_PHONE = "1004";
	public static final String ID_ACCESSORY = "1005";
	public static final String ID_MODULE1016 = "1016";

	/** 购买方式 拿货方式：店家代拿1001，随后购机1002 **/
	public static final String ID_CONTRACT = "1001";
	/**
	 * These purchase codes reuse 1001 and 1002 from the delivery types, so the field they are read
	 * from decides their meaning.
	 */
	public static final String ID_CARD = "1002";

	/** 营销方式 **/
	public static final String MARKETINGMETHOD_PROMOTION = "1";
	public static final String MARKETINGMETHOD_NORMAL = "2";

	/** 付款方式 1:在线付款 2:货到付款 3:银联POS机 **/
	public static final String PAY_TYPE_ONLINE = "1";
	public static final String PAY_TYPE_OFFLINE = "2";
	public static final String PAY_TYPE_UNIONPAY = "3";

	public static final String HELP_BLUETOOTH = "1";

	/** 头文件 */
	public static final String woyx_URL = "http://o2o.example";

	/** 菜单按钮假面 */
	public static final String MENU_DKKH = "91000050";
	/**
	 * Menu codes are eight-digit strings compared as text. Two families appear, one starting 9100
	 * and one starting 2003.
	 */
	public static final String MENU_CFSHD = "91000060";
	public static final String MENU_ZDKH = "91000070";
	public static final String MENU_YXBB = "20031819";
	public static final String MENU_ID1 = "20031805";
	public static final String MENU_ID2 = "20031816";
	public static final String MENU_ID3 = "20031807";
	public static final String MENU_ID4 = "20031817";
	public static final String MENU_ID5 = "20031818";
	public static final String MENU_ID6 = "20031808";

	/** 请求连接参数名称 */
	public static final String PARAM_PRODUCTID = "productId";
	public static final String PARAM_SKUID = "skuId";
	public static final String PARAM_SELECTEDID = "selectedId";
	public static final String PARAM_DEVELOPERID = "developerId";
	public static final String PARAM_BROADBAND = "broadband";
	public static final String PARAM_PACKAGE = "package";
	public static final String PARAM_PROPERTY = "property";
	public static final String PARAM_PACKAGEID = "packageId";
	public static final String PARAM_LOWCOST = "lowcost";
	public static final String PARAM_GO_SEARCH = "go_search";
	public static final String PARAM_SELECTPHONENUM = "selectphonenum";
	public static final String PARAM_SELECTPHONENUMBERPRICE = "selectphonenumberpric";
	public static final String PARAM_CHACOUNTS = "chacounts";
	public static final String PARAM_SEARCH = "search";
	public static final String PARAM_CITY = "city";
	public static final String PARAM_CITYLEVEL = "level";
	public static final String PARAM_CITYLMAP = "citymap";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_ADDRESS = "address";
	public static final String PARAM_GOODCOUNTS = "goodscounts";
	public static final String PARAM_MIDDLECOUNTS = "middlecounts";
	public static final String PARAM_EVALUATECOUNTS = "evaluatecounts";
	public static final String PARAM_MODULEID = "moduleId";
	public static final String PARAM_PARAMS = "params";

	/**
	 * USERNAME has the same text as PARAM_USERNAME, so either constant yields the same key.
	 */
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	public static final String PASSWORD_CRYPT_KEY = "PWDKEY00";

	/**
	 * Flags are carried as the strings 1 and 0 rather than as booleans.
	 */
	public static final String ISTRUE = "1";
	public static final String ISFALSE = "0";

	/**
	 * Permission names are plain identifiers, matched by exact, case-sensitive text.
	 */
	public static final String PERMISSION_WOSCHOOL = "woSchool";
	public static final String PERMISSION_OPENACCOUNT = "openAccount";
	public static final String PERMISSION_SIMPLEORDER = "simpleOrder";
	public static final String PERMISSION_REALNAMERETURN = "realNameReturn";
	/** 身份证阅读器服务地址 */
	public static final String ID_READER_SERVER = "203.0.113.10";
	/** 身份证阅读器端口 */
	public static final int ID_READER_PORT = 65533;
	/** 身份证阅读器读证请求 */
	public static final int ID_READER_ReadIdCard = 1;
	/** 身份证阅读器读Simki请求 */
	public static final int ID_READER_ReadSimId = 2;
	/** 身份证阅读器写Simki请求 */
	public static final int ID_READER_WriteCard = 3;

	/** 华视 */

	/** 身份证阅读器服务地址 */
	public static final String KT8003_READER_SERVER = "203.0.113.20";
	/** 身份证阅读器端口 */
	public static final int KT8003_READER_PORT = 2345;
	/** 身份证阅读器读证请求 */
	public static final int KT8003_READER_ReadIdCard = 1;
	/** 身份证阅读器读SIM卡请求 */
	public static final int KT8003_READER_ReadSimId = 2;
	/** 身份证阅读器写SIM卡请求 */
	public static final int KT8003_READER_WriteCard = 3;

	public static final String KEY_FIRSTSTART = "first_start";
	public static final String ISSAVE = "is_save";
	/**
	 * SAVEPASSRORD uses its own name, in upper case, as its value. The keys around it are lower
	 * case.
	 */
	public static final String SAVEPASSRORD = "SAVEPASSRORD";
	public static final String IS_AUTO_LOGIN = "is_auto_login";

	/** 密钥 */
	public static final String ENCRYPTKEY = "ENCKEY00";

}
