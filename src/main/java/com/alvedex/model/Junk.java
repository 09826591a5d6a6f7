/*
 * Plain data holder for one clean-screen row, pairing a display name with a drawable resource id
 * set through its setters.
 */
package com.alvedex.model;

/**
 * A row of the clean screen: a name and a drawable resource id.
 */
public class Junk {
	private String name;
	private int image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
