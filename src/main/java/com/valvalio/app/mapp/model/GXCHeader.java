/*
 * Lombok's @Getter and @Setter generate an accessor pair for each field, so the class holds only
 * fields; the same class serves both requests and replies.
 */
package com.valvalio.app.mapp.model;

import com.valvalio.app.mapp.model.rsp.UserInfo;

import lombok.Getter;
import lombok.Setter;

/**
 * Package header. A request sets bizCode, mode, appType, appVersion and userInfo; the reply
 * echoes bizCode and adds respCode ("0000" = success) and respDesc.
 */
@Getter
@Setter
public class GXCHeader {
	private String bizCode;
	private String mode;
	private String appType;
	private String appVersion;
	private UserInfo userInfo;
	private String respCode;
	private String respDesc;
}
