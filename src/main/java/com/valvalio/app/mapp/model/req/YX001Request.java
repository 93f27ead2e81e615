/*
 * Holds eleven String fields plus two lists of plain records, all of which can only be set.
 * custInfo holds CustInfo entries and developerInfo holds DeveloperInfo entries; neither entry
 * type is a GXCBody.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

import lombok.Setter;

@Setter
public class YX001Request extends GXCBody {
	private String operatorId;
	private String province;
	private String city;
	private String district;
	private String channelId;
	private String serialNumber;
	private String serviceClassCode;
	private String operTag;
	private String extOrderId;
	private String areaCode;
	private String checkCode;
	private List<CustInfo> custInfo;
	private List<DeveloperInfo> developerInfo;
}
