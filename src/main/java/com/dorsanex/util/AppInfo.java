/*
 * Holds an app's name, icon, package name and description as plain mutable fields with getters and
 * setters; nothing is validated, so any field may be null until set.
 */
package com.dorsanex.util;

import android.graphics.drawable.Drawable;

public class AppInfo {

	private String name;
	private Drawable icon;
	private String packageName;
	private String description;

	public void setIcon(Drawable d) {
		icon = d;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setPackageName(String p) {
		packageName = p;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public void setDescription(String d) {
		description = d;
	}

	public String getDescription() {
		return description;
	}
}
