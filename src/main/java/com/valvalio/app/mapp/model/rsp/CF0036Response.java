/*
 * Holds a list of SearchGroup entries that can only be read. Each group holds a list of SearchItem
 * name and click-URL pairs. Unlike the outer class, both nested types also have setters.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class CF0036Response extends GXCBody {
	private List<SearchGroup> groups;

	@Getter @Setter
	public static class SearchGroup implements Serializable {
		private String groupId;
		private String groupName;
		private String groupLogo;
		private String groupLogo_On;
		private List<SearchItem> items;
		/**
		 * These are public ints, also reachable through the generated getLogo_id and setLogo_id;
		 * each is 0 until set.
		 */
		public int logo_id;
		public int logo_on_id;
	}

	@Getter @Setter
	public static class SearchItem implements Serializable {
		private String itemName;
		private String itemClickUrl;
	}
}
