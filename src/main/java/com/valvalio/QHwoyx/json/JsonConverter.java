/*
 * Wraps one Gson instance that reads and writes JSON. For a GXCDatapackage it reads the header
 * first and uses its bizCode to choose the class the body is read as.
 */
package com.valvalio.QHwoyx.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.valvalio.app.mapp.model.GXCBody;
import com.valvalio.app.mapp.model.GXCDatapackage;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.butterfly.mapp.core.model.IBody;

import java.util.Locale;

/**
 * Reads and writes the JSON of the models, field by field (Gson). A package's body is read as the
 * response class of its header's bizCode: rsp.{BIZCODE}Response, or GXCBody when there is none.
 * Unreadable JSON gives null.
 */
public class JsonConverter {
	private static final String RSP_PACKAGE = "com.valvalio.app.mapp.model.rsp.";
	private final Gson mGson = new Gson();

	@SuppressWarnings("unchecked")
	public <T> T readJsonStringToObject(String json, Class<T> clazz) {
		try {
			if (GXCDatapackage.class.isAssignableFrom(clazz)) {
				// getAsJsonObject throws IllegalStateException when the top level is not a JSON
				// object, and the catch turns that into null.
				JsonObject object = JsonParser.parseString(json).getAsJsonObject();
				GXCDatapackage data = new GXCDatapackage();
				GXCHeader header = mGson.fromJson(object.get("header"), GXCHeader.class);
				data.setHeader(header);
				data.setBody(mGson.fromJson(object.get("body"),
						bodyClass(header == null ? null : header.getBizCode())));
				return (T) data;
			}
			// IBody is read as GXCBody because Gson cannot build an interface.
			return mGson.fromJson(json, clazz == IBody.class ? (Class<T>) GXCBody.class : clazz);
		} catch (JsonParseException | IllegalStateException e) {
			return null;
		}
	}

	public String writeObjectToJsonString(Object object) {
		return mGson.toJson(object);
	}

	private static Class<? extends GXCBody> bodyClass(String bizCode) {
		try {
			// For example, cf0010 gives rsp.CF0010Response. Locale.US keeps the upper-casing
			// independent of the device language. A null code, a missing class or one not
			// extending GXCBody all end in GXCBody.
			return Class.forName(RSP_PACKAGE + bizCode.toUpperCase(Locale.US) + "Response")
					.asSubclass(GXCBody.class);
		} catch (ClassNotFoundException | RuntimeException e) {
			return GXCBody.class;
		}
	}
}
