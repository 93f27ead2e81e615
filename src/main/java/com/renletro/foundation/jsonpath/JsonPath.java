/*
 * Screens a path expression and compiles it for JsonPathEvaluator. main then evaluates one path
 * against a small parsed JSON array and prints the size of the result. The constructor is private,
 * so instances are made only inside the class.
 */
package com.renletro.foundation.jsonpath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import compat.DeviceCompat;
import evaluation.EvaluationResult;
import evaluation.JsonPathEvaluator;

public class JsonPath {

	private JsonPathEvaluator compiledPath;

	private JsonPath(String jsonPath) {
		// Rejects null or blank text, any text containing "new ", and any "(" that follows a
		// character other than ? + = - * / !, so "a(b" fails while "?(b" passes.
		if (jsonPath == null || jsonPath.trim().length() == 0
				|| jsonPath.matches("(?s).*new .*")
				|| jsonPath.matches("(?s).*[^\\?\\+\\=\\-\\*\\/\\!]\\(.*")) {
			throw new InvalidPathException("Invalid path");
		} else {
			jsonPath = DeviceCompat.normalize(jsonPath);
		}

		compiledPath = new JsonPathEvaluator(jsonPath);
	}
	
	public static void main(String[] args) {
		JsonPath jsonPath = new JsonPath("$.");
		String objectString = "[\n{\n\t\"name\":\"系统编码\",\n\t\"code\":\"sys_code\",\n},{\n\t\"name\":\"功能名称\",\n\t\"code\":\"name\",\n}\n]";
		Object object = JSON.parse(objectString);
		EvaluationResult evaluationResult = jsonPath.compiledPath.evaluate(object);
		JSONArray result = null;
		// The cast assumes the value is a JSONArray. result stays null when evaluation gives no
		// result or no value.
		if (evaluationResult != null && evaluationResult.getValue() != null) {
			result = (JSONArray) evaluationResult.getValue();
		}
		System.out.println(result.size());
	}
}
