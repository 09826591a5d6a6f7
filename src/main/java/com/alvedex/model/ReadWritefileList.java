/*
 * Plain data holder for one list row. items stores the count as text rather than as a number, and
 * icon is a drawable resource id.
 */
package com.alvedex.model;

/**
 * A row of the Tark Manager screen: a name, its item count and a drawable resource id.
 */
public class ReadWritefileList {
	private String name;
	private String items;
	private int icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
