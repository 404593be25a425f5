/*
 * Read-only category id and name; with no setters or constructor, only reflection fills the
 * fields.
 */
package com.android.wifi.model;

/**
 * 分类
 */
public class Category {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
