/*
 * Public fields with no accessors: the product page fills them, and the whole object travels as
 * one Serializable, so every field's type must also be Serializable or writing it fails.
 */
package com.valvalio.app.mapp.model;

import com.valvalio.app.mapp.model.rsp.Area;
import com.valvalio.app.mapp.model.rsp.CF0011Response;
import com.valvalio.app.mapp.model.rsp.CF0024Response;
import com.valvalio.app.mapp.model.rsp.CF0025Response;
import com.valvalio.app.mapp.model.rsp.CF0035Response;
import com.valvalio.app.mapp.model.rsp.Sku;

import java.io.Serializable;

/**
 * The choices made on a product page, handed to the order screen.
 */
public class OrderData implements Serializable {
	public CF0011Response cf0011Response;
	public Sku sku;
	public String contactType;
	public CF0024Response.PackageTypes contactPackage;
	public CF0025Response.PhoneNums number;
	/**
	 * false by default, so no insurance is bought unless this is set.
	 */
	public boolean buyInsurance;
	public String imei;
	public Area city;
	public Area address;
	public CF0035Response.BroadBandPkg broadBandPkg;
	public String soldPrice;
	public CF0035Response broadband;
}
