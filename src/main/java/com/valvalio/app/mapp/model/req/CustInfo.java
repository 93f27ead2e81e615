/*
 * Customer record whose fields can only be set. It is not a GXCBody, and YX001Request holds a list
 * of them. All twelve fields are Strings, the expiry date included.
 */
package com.valvalio.app.mapp.model.req;

import lombok.Setter;

@Setter
public class CustInfo {
	private String custId;
	private String custName;
	private String certAddr;
	private String certType;
	private String certNum;
	private String certExpDate;
	private String postAddress;
	private String contactName;
	private String contactPhone;
	private String custCertPictureUrl;
	private String custCertPictureName;
	private String checkType;
}
