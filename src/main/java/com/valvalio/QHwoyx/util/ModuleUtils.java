/*
 * Maps a module id to its display name, with the product-ordering name for null or unknown ids.
 */
package com.valvalio.QHwoyx.util;

public class ModuleUtils {
	public static String getModuleNameById(String moduleId){
		String name = "产品订购";
		// Needed because switching on a null String throws NullPointerException.
		if(moduleId == null){
			name = "产品订购";
		}else{
			switch (moduleId) {
			case Constants.ID_CONTRACT: name = "办合约" ; break;
			case Constants.ID_CARD: name = "选号卡"; break;
			case Constants.ID_PHONE: name = "购手机"; break;
			case Constants.ID_ACCESSORY: name = "买配件"; break;
			case Constants.ID_BROADBAND: name = "装宽带"; break;
			default: break;
			}
		}
		return name;
	}
}
