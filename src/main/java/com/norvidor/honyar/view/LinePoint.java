package com.norvidor.honyar.view;

/**
 * One point of a Line: x is the slot (0, 1, ...), y the value, name the slot's label.
 */
public class LinePoint {

	private float x;
	private float y;
	private String name;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
