/*
 * Holds a list of PhoneNums that can only be read. Each entry wraps one phoneNum string, instead
 * of the list holding the strings directly.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

@Getter
public class CF0025Response extends GXCBody {
	private List<PhoneNums> phoneNums;

	@Getter
	public static class PhoneNums implements Serializable {
		private String phoneNum;
	}
}
