/*
 * Order row that can only be read; it is the element of CF0041Response. It has thirteen String
 * fields, the amount and time included, plus a list of UniOrderRemark entries.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

import lombok.Getter;

@Getter
public class OrderData extends GXCBody {
	private String orderId;
	private String orderCode;
	private String orderStatus;
	private String orderStatuName;
	private String orderResult;
	private String checkStatus;
	private String custName;
	private String subsSvcNumber;
	private String orderAmount;
	private String payType;
	private String createTime;
	private String receiveTel;
	private String developAgent;
	private List<UniOrderRemark> uniOrderRemarks;
}
