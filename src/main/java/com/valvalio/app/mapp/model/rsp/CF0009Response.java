/*
 * Holds a list of Area entries named cities, which can only be read.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.util.List;

import lombok.Getter;

@Getter
public class CF0009Response extends GXCBody {
	private List<Area> cities;
}
