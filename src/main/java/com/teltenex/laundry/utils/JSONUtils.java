/*
 * Turns a list of string maps into the text of a JSON array, with one object per map, in list
 * order.
 */
package com.teltenex.laundry.utils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把列表转换为JSON文本
 */
public class JSONUtils {

	/** 每个Map成为一个对象，值都是字符串 */
	public static String toJson(List<Map<String, String>> list) {
		JSONArray array = new JSONArray();
		for (Map<String, String> map : list) {
			array.put(new JSONObject(map));
		}
		return array.toString();
	}
}
