/*
 * Models a response holding one broadband package record, which carries address and type
 * identifiers plus a list of package options. The outer class extends GXCBody and exposes the
 * package through one getter and setter pair, while BroadBandPackage owns the list of BroadBandPkg
 * entries. Both nested types are static and Serializable, so they can be built and stored apart
 * from any response instance.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;
import java.util.List;

public class CF0035Response extends GXCBody {
	private BroadBandPackage broadbandPackage;

	public BroadBandPackage getBroadbandPackage() {
		return broadbandPackage;
	}

	public void setBroadbandPackage(BroadBandPackage broadbandPackage) {
		this.broadbandPackage = broadbandPackage;
	}

	/**
	 * One package option, with its cost held as text, so callers must parse it before doing any
	 * arithmetic.
	 */
	public static class BroadBandPkg implements Serializable {
		private String packCode;
		private String packCost;
		private String packDesc;
		private String tablepkgId;

		public String getPackCode() {
			return packCode;
		}

		public void setPackCode(String packCode) {
			this.packCode = packCode;
		}

		public String getPackCost() {
			return packCost;
		}

		public void setPackCost(String packCost) {
			this.packCost = packCost;
		}

		public String getPackDesc() {
			return packDesc;
		}

		public void setPackDesc(String packDesc) {
			this.packDesc = packDesc;
		}

		public String getTablepkgId() {
			return tablepkgId;
		}

		public void setTablepkgId(String tablepkgId) {
			this.tablepkgId = tablepkgId;
		}

		/**
		 * Returning only the description lets a list of options show readable labels directly; it
		 * returns null when packDesc is unset.
		 */
		@Override
		public String toString() {
			return packDesc;
		}

	}

	public static class BroadBandPackage implements Serializable {
		private String addrId;
		private String alTypeId;
		private String usertypeId;
		private String bssProductId;
		private List<BroadBandPkg> broadBandPkg;

		public String getAddrId() {
			return addrId;
		}

		public void setAddrId(String addrId) {
			this.addrId = addrId;
		}

		public String getAlTypeId() {
			return alTypeId;
		}

		public void setAlTypeId(String alTypeId) {
			this.alTypeId = alTypeId;
		}

		public String getUsertypeId() {
			return usertypeId;
		}

		public void setUsertypeId(String usertypeId) {
			this.usertypeId = usertypeId;
		}

		public String getBssProductId() {
			return bssProductId;
		}

		public void setBssProductId(String bssProductId) {
			this.bssProductId = bssProductId;
		}

		public List<BroadBandPkg> getBroadBandPkg() {
			return broadBandPkg;
		}

		public void setBroadBandPkg(List<BroadBandPkg> broadBandPkg) {
			this.broadBandPkg = broadBandPkg;
		}

	}
}
