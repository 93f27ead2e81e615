package com.valvalio.QHwoyx.util;

public class ModuleUtils {
	public static String getModuleNameById(String moduleId){
		String name = "产品订购";
		if(moduleId == null){
			name = "产品订购";
		}else{
			switch (moduleId) {
			case "1001": name = "办合约" ; break;
			case "1002": name = "选号卡"; break;
			case "1004": name = "购手机"; break;
			case "1005": name = "买配件"; break;
			case "1011": name = "装宽带"; break;
			default: break;
			}
		}
		return name;
	}
}
