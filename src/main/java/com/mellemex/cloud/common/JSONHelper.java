/*
 * Maps a JSON object onto a new instance by reflection. toObject walks the class's declared
 * fields, and toValue converts each JSON value to the field's type, recursing for lists and nested
 * objects.
 */
package com.mellemex.cloud.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	/**
	 * JSON文本转为对象：同名字段取值，int/long/double/boolean/String、List和嵌套对象
	 */
	public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
		return toObject(new JSONObject(json), clazz);
	}

	private static <T> T toObject(JSONObject json, Class<T> clazz) throws JSONException {
		try {
			// The class needs a no-argument constructor; reflection errors become a JSONException
			// carrying the same message.
			T obj = clazz.getDeclaredConstructor().newInstance();
			// Only fields declared in this class are filled, not inherited ones.
			for (Field f : clazz.getDeclaredFields()) {
				// Static fields, and keys that are missing or JSON null, are skipped, so those
				// fields keep their default values.
				if (Modifier.isStatic(f.getModifiers()) || json.isNull(f.getName())) continue;
				f.setAccessible(true);
				f.set(obj, toValue(json.get(f.getName()), f.getType(), f.getGenericType()));
			}
			return obj;
		} catch (ReflectiveOperationException e) {
			throw new JSONException(e.getMessage());
		}
	}

	private static Object toValue(Object value, Class<?> type, Type generic) throws JSONException {
		// Numbers are narrowed through Number; a non-number value throws ClassCastException, not
		// JSONException.
		if (type == int.class || type == Integer.class) return ((Number) value).intValue();
		if (type == long.class || type == Long.class) return ((Number) value).longValue();
		if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
		// Booleans are returned as parsed, without conversion.
		if (type == boolean.class || type == Boolean.class) return value;
		if (type == String.class) return value.toString();
		if (List.class.isAssignableFrom(type)) {
			// The element type must be a plain class: List<User> works, but a nested generic
			// element type fails the cast to Class.
			Type item = ((ParameterizedType) generic).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) list.add(toValue(array.get(i), (Class<?>) item, item));
			return list;
		}
		// Any other field type is treated as a nested JSON object.
		return toObject((JSONObject) value, type);
	}
}
