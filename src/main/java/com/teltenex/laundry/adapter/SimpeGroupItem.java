/*
 * Pairs a group heading with its list of item maps. Both are set once in the constructor, and the
 * getter returns the same list object it was given.
 */
package com.teltenex.laundry.adapter;

import java.util.List;
import java.util.Map;

/**
 * 一组衣物：分组标题和该组的衣物列表
 */
public class SimpeGroupItem {
	private String title;
	private List<Map<String, String>> listData;

	public SimpeGroupItem(String title, List<Map<String, String>> listData) {
		this.title = title;
		this.listData = listData;
	}

	public String getTitle() {
		return title;
	}

	public List<Map<String, String>> getListData() {
		return listData;
	}
}
