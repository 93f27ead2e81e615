/*
 * User record that can only be read; it is the payload of S0002Response. Its ids, names, loginPwd,
 * province, city and channel id are all strings.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import lombok.Getter;

@Getter
public class UserInfo extends GXCBody {
	private String userId;
	private String userCode;
	private String userName;
	private String loginPwd;
	private String province;
	private String city;
	private String channelId;
}
