/*
 * Home data that can be both read and written: a list of Model sections, each with an int type, a
 * name and a list of Item entries. Each Item holds a name, an image URL and a click URL.
 * C0004Response reuses this type unchanged.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class HomeResponse extends GXCBody {
	private List<Model> datas;

	@Getter @Setter
	public static class Item implements Serializable {
		private String name;
		private String imgUrl;
		private String clickUrl;
	}

	@Getter @Setter
	public static class Model implements Serializable {
		private int type;
		private String name;
		private List<Item> itemList;
	}
}
