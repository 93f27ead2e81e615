/*
 * Package listing that can only be read: a monthly bill string plus a list of PackageTypes. Each
 * PackageTypes entry holds a SelectMonthData, which holds one rangePrice string. SimDetail reuses
 * this whole type as bsuiPkg.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

@Getter
public class CF0024Response extends GXCBody {
	private String packageMonthBill;
	private List<PackageTypes> packageType;

	@Getter
	public static class PackageTypes implements Serializable {
		private String pkgId;
		private String packageName;
		private String packageInlandVoice;
		private String packageInlandFlow;
		private SelectMonthData selectMonthData;
	}

	@Getter
	public static class SelectMonthData implements Serializable {
		private String rangePrice;
	}
}
